/*
 * Launch step that skips showing a splash image: onCreate logs the image_launch drawable id,
 * starts MainActivity and finishes. animate is a chained fade player for an array of drawables,
 * where the end of each fade-in/fade-out set starts the next image, optionally looping back to the
 * first.
 */
package com.brideno.masterproject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.brideno.refactor.navigator.MainActivity;

public class LVASplashScreen extends AppCompatActivity {

	private Intent myIntent;
	private int fadeInDuration;
	private int fadeOutDuration;
	private int timeBetween;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("BRIDENO","splashScreenID - " + getResources().getIdentifier("image_launch", "drawable", getPackageName()));
		Log.d("BRIDENO","Skipped showing splash screen");
		Intent i = new Intent();
		i.setClass(LVASplashScreen.this, MainActivity.class);
		startActivity(i);
		// Finishing removes this screen from the back stack, so Back from MainActivity does not
		// land here.
		finish();

	}

	/**
	 * Example with three images and forever false: index 0 ends and calls index 1, index 1 calls
	 * index 2, and index 2 stops; with forever true, index 2 restarts at 0.
	 */
	private void animate(final ImageView imgView, final int images[], final int imageIndex, final boolean forever) {
		//imgView <- reference to imageview to animate
		//images[] <- array of images to animate
		//imageIndex <- index of images[] to animate
		//forever <- if equals true then it will animate forever (when it reaches the end of the images[] array
		//           it will start again at images[0])

		imgView.setVisibility(View.INVISIBLE);

		Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(fadeInDuration);

		Animation fadeOutAnimation = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		// The fade-out waits for the fade-in plus the pause; e.g. 500 ms in and 1000 ms between
		// start the fade-out at 1500 ms.
		fadeOutAnimation.setStartOffset(fadeInDuration + this.timeBetween);
		fadeOutAnimation.setDuration(fadeOutDuration);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(fadeInAnimation);
		animationSet.addAnimation(fadeOutAnimation);
		animationSet.setRepeatCount(1);
		imgView.setAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Recursion advances while a later image exists; each call builds a fresh
				// AnimationSet and listener.
				if (images.length - 1 > imageIndex) {
					animate(imgView, images, imageIndex + 1, forever);
				} else {
					if (forever == true) {
						animate(imgView, images, 0, forever);
					}
				}
			}
		});
	}

}
