/*
 * Static helpers that push, pop, replace, remove and refresh fragments in the main activity's
 * full-screen content container (android.R.id.content), plus one that starts the login activity.
 * Most methods reach the support FragmentManager through the shared static
 * LVATabUtilities.mainActivity, so it must be set before they are called. Adds and replaces go
 * onto the back stack, so back() and popToRoot() undo them. getCurrentFragment reads the fragment
 * the manager finds in the container, and two of the open overloads use it to skip opening a
 * second screen of the same class. Commits allow state loss, so they still run after the activity
 * has saved its state, and such changes can be lost on restore.
 */
package com.brideno.refactor.navigator;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.AnimRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.BackgroundFragment;

import java.util.List;

public class FullScreenNavigator {

    /**
     * The first two animations play on this add and the last two when its back-stack entry is
     * popped. Nothing happens for a null or already added fragment, or when the current container
     * fragment has exactly the same class (a subclass counts as different). The tag is the class
     * name, so the fragment can later be found by its class name.
     */
    public static void open(Fragment lvaFragment, @AnimRes int enterAnimation, @AnimRes int exitAnimation, @AnimRes int enterAnimationPopBackStack, @AnimRes int exitAnimationPopBackStack) {
        if ((lvaFragment == null || lvaFragment.isAdded())) {
            return;
        }

        //Don't open the fragment if the current fragment is of the same class...
        LVAFragment currentFragment = getCurrentFragment();
        if ((currentFragment != null) && (currentFragment.getClass().equals(lvaFragment.getClass()))) return;

        FragmentManager fm = LVATabUtilities.mainActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(enterAnimation, exitAnimation, enterAnimationPopBackStack, exitAnimationPopBackStack);
        ft.add(android.R.id.content, lvaFragment, lvaFragment.getClass().getName()).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Plain add with no animations and no same-class check; every fragment opened this way gets
     * the same tag "Preview".
     */
    public static void open(Fragment lvaFragment) {
        if ((lvaFragment == null || lvaFragment.isAdded())) {
            return;
        }

        FragmentManager fm = LVATabUtilities.mainActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, lvaFragment, "Preview").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * The tag both picks the animation set and becomes the fragment's tag, so it must match one of
     * the case labels exactly to get that case's animations.
     */
    public static void open(Fragment lvaFragment, String fragmentTag) {
        if ((lvaFragment == null || lvaFragment.isAdded())) {
            return;
        }

        //Don't open the fragment if the current fragment is of the same class...
        LVAFragment currentFragment = getCurrentFragment();
        if ((currentFragment != null) && (currentFragment.getClass().equals(lvaFragment.getClass()))) return;

        FragmentManager fm = LVATabUtilities.mainActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        switch(fragmentTag) {
            case "BROWSE":
            case "DetailsScreen":
                // "BROWSE" and "DetailsScreen" slide vertically both when shown and when popped;
                // any tag not listed falls to the sideways slide in the default case.
                ft.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            case "NewScreen": //No animations
                break;
            case "PurchaseScreen":
                // A separate transaction is committed first, so the full-screen BackgroundFragment
                // sits under the purchase screen with its own back-stack entry; one pop removes
                // the purchase screen and a second pop removes the background.
                FragmentTransaction ftBackground = fm.beginTransaction();
                BackgroundFragment backgroundFragment = new BackgroundFragment();
                backgroundFragment.setFullScreen(true);
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down);
                ftBackground.add(android.R.id.content, backgroundFragment, "BackgroundFragment").addToBackStack(null).commitAllowingStateLoss();

                break;
            default:
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }

        ft.add(android.R.id.content, lvaFragment, fragmentTag).addToBackStack(null).commitAllowingStateLoss();
    }

    public static void openLoginOrProfileScreen(){
        Intent intent = new Intent(LVATabUtilities.mainActivity, LVATabUtilities.LoginScreenClass);
        LVATabUtilities.mainActivity.startActivity(intent);

        // Called right after startActivity so the slide applies to this activity change.
        LVATabUtilities.mainActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public static void back() {
        FragmentManager fm = LVATabUtilities.mainActivity.getSupportFragmentManager();
        fm.popBackStack();
    }


    public static boolean isRootFragmentVisible()
    {
        FragmentManager fm = LVATabUtilities.mainActivity.getSupportFragmentManager();
        // Counts back-stack entries, not fragments: after a single open this is false until back()
        // pops that entry.
        return (fm.getBackStackEntryCount()<=0);
    }

    /**
     * Returns null when the container is empty, its fragment is not added, or that fragment is not
     * an LVAFragment, so a foreign fragment on top reads as no current fragment.
     */
    public static LVAFragment getCurrentFragment() {
        FragmentManager fm = LVATabUtilities.mainActivity.getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(android.R.id.content);

        if ((currentFragment != null) && (currentFragment.isAdded())) {
            if (!(currentFragment instanceof LVAFragment))
                return null;
            else
                return (LVAFragment) currentFragment;
        }

        return null;
    }


    /**
     * Detaching and attaching in one transaction tears down and recreates the fragment's view. On
     * API 26 and above reordering is turned off so the two steps are not merged away. Failures are
     * swallowed.
     */
    public static void refreshFragment(Fragment lvaFragment) {
        if ((lvaFragment == null) ||!(lvaFragment.isAdded())) {
            return;
        }

        try {
            FragmentTransaction ft = lvaFragment.getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ft.setReorderingAllowed(false);
            ft.detach(lvaFragment).attach(lvaFragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    public static void popToRoot() {
        FragmentManager fm = LVATabUtilities.mainActivity.getSupportFragmentManager();

        //Index 0 is never removed.
        int fragmentCount = fm.getBackStackEntryCount();
        for (int i = 1; i < fragmentCount; i++) {
            // The inclusive flag pops the entry with that id and every entry above it.
            fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void removeFragment(Fragment lvaFragment) {
        if ((lvaFragment == null) ||!(lvaFragment.isAdded()))
            return;

        try {
            // Allowing state loss lets the removal run after the activity state is saved, as the
            // adds above do.
            lvaFragment.getFragmentManager().beginTransaction().remove(lvaFragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }


    public static void removeFragmentWithAnimation(Fragment lvaFragment) {
        if ((lvaFragment == null) ||!(lvaFragment.isAdded()))
            return;

        try {
            // The same vertical slide set as the BROWSE case; a plain removal plays the exit
            // animation.
            lvaFragment.getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_in_down, R.anim.slide_out_down).remove(lvaFragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike open, there is no isAdded or same-class check; a null fragment or empty tag does
     * nothing, and the back-stack entry lets back() restore what was replaced.
     */
    public static void replace(Fragment lvaFragment, String tagName) {
        if ((lvaFragment == null))
            return;

        if (TextUtils.isEmpty(tagName)) return;

        try {
            LVATabUtilities.mainActivity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content,lvaFragment, tagName).addToBackStack(null).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    public static boolean isTypeCurrentFragmentInstanceof(Class lvaClass) {
        LVAFragment currentFragment = getCurrentFragment();
        // Exact class match, not instanceof: an instance of a subclass of lvaClass gives false.
        if ((currentFragment != null)  && (currentFragment.getClass().getName().equals(lvaClass.getName()))) return true;
        else return false;
    }

    public static LVAFragment findFragmentByTag(String tag)
    {
        // A null result passes through as null, but a fragment under that tag that is not an
        // LVAFragment makes the cast throw ClassCastException.
        return (LVAFragment)LVATabUtilities.mainActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static List<Fragment> getFragments()
    {
        return LVATabUtilities.mainActivity.getSupportFragmentManager().getFragments();
    }
}
