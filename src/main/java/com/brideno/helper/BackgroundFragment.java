package com.brideno.helper;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brideno.core.LVAFragment;

/**
 * A plain backdrop in the theme's background colour, put under a purchase screen so the screen
 * below neither shows through nor takes touches. In full-screen mode it also hides the status bar
 * while it is shown.
 */
public class BackgroundFragment extends LVAFragment {

    private boolean fullScreen;

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View background = new View(inflater.getContext());
        background.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        background.setBackgroundColor(GetPropertiesApp.getBackground());
        // Touches stop here instead of reaching the screen underneath.
        background.setClickable(true);
        return background;
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (fullScreen && activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onStop() {
        Activity activity = getActivity();
        if (fullScreen && activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onStop();
    }
}
