/*
 * Keeps a static array of tab root fragments and pushes, removes, refreshes and looks up screens
 * inside each root's child fragment manager, so every tab keeps its own back stack. Most methods
 * take the current position from LVATabUtilities.viewPager and use it to index fragments, so the
 * array is read as holding one root per pager page. Pushed screens are added into the root
 * fragment's own view id and recorded on the child back stack under their tag. back,
 * countFragments and popToRootMoreTab then walk that back stack. Login handling adds a
 * PurchaseScreen3 tagged "LoginFragment" to tab back stacks and later pops it together with
 * everything above it.
 */
package com.brideno.refactor.navigator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.purchase_screen.PurchaseScreen3;
import com.brideno.helper.BackgroundFragment;

/**
 * Navigator for Fragments Such As
 * - Push new Fragment. e.g. From "MoviesList" to "MoviesDetail" Fragment that is pushed into viewContainer using FragmentManager
 * - Pop Fragments the into the viewContainer
 * - Pop to Root Fragment
 * - Get Current Fragment displayed
 * - Retrieve and find fragments
 * - Show Login screen inside of tabs
 */
public class TabLayoutNavigator {

    /**
     * Root fragment of each tab, indexed by view pager position; static, so the same array is
     * shared across all callers.
     */
    static Fragment[] fragments;

    public static boolean isNullFragments() {
        return fragments == null;
    }

    /**
     * Neither fragments nor the pager is checked here, so callers can guard with isNullFragments
     * first.
     */
    public static boolean compareIndexFragmentIsTheSameClass(Class cls) {
        return fragments[LVATabUtilities.viewPager.getCurrentItem()].getClass().equals(cls);
    }

    public static int getLengthFragments() {
        return fragments.length;
    }

    public static Fragment[] getFragments() {
        return fragments;
    }

    //push fragment inside of viewContainer of Tab
    public static void add(Fragment fragment, String tag) {
        // Skipping a fragment that is already added avoids the IllegalStateException
        // FragmentManager raises when the same instance is added twice.
        if(fragment == null || fragment.isAdded() || LVATabUtilities.viewPager == null)
            return;

        add(fragment, tag, LVATabUtilities.viewPager.getCurrentItem());
    }

    //push fragment inside of viewContainer of Tab
    private static void add(Fragment fragment, String tag, int index) {
        // An out-of-range index silently does nothing; the public overload always passes the
        // pager's current item, so the root chosen below is the same tab.
        if(fragments == null || LVATabUtilities.viewPager == null || index >= fragments.length || index < 0)
            return;

        Log.e("BRIDENO", "Navigator.tabBeingDisplayed - " + LVATabUtilities.viewPager.getCurrentItem());
        Fragment parentFragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
        // A root that is not added has no usable child manager and no view to host children, so
        // nothing is pushed until it is attached.
        if(parentFragment.isAdded()) {
            FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
            FragmentTransaction transaction =
                    childFragmentManager.beginTransaction();


            // The tag selects enter, exit, pop-enter and pop-exit animations: "DetailsScreen"
            // slides down both ways, "NewScreen" gets no custom animation, and any unlisted tag
            // falls back to sliding right like "browse".
            switch (tag) {
                case "browse":
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                            R.anim.slide_in_right, R.anim.slide_out_right);
                    break;
                case "DetailsScreen":
                    transaction.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down,
                            R.anim.slide_in_down, R.anim.slide_out_down);
                    break;
                case "PurchaseScreen":
                    // A separate transaction first adds a full-screen BackgroundFragment to the
                    // same container with its own unnamed back-stack entry, so it sits beneath the
                    // purchase screen. The first back press pops the purchase screen and the
                    // second pops the background.
                    FragmentTransaction trans =
                            childFragmentManager.beginTransaction();
                    BackgroundFragment background = new BackgroundFragment();
                    background.setFullScreen(true);
                    trans.add(parentFragment.getView().getId(), background, "BackgroundFragment")
                            .addToBackStack(null).commitAllowingStateLoss();

                    // The purchase screen enters sliding up and leaves sliding down when popped.
                    transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                            R.anim.slide_in_down, R.anim.slide_out_down);
                    break;
                case "NewScreen":

                    break;
                default:
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                            R.anim.slide_in_right, R.anim.slide_out_right);
                    break;
            }

            // The screen is added rather than replaced, so the screen beneath stays in the
            // container and shows again when this entry is popped. The tag also names the
            // back-stack entry, so findFragmentByTag and popBackStack(name) can reach it.
            // commitAllowingStateLoss lets the push run after state is saved.
            transaction.add(parentFragment.getView().getId(), fragment, tag)
                    .addToBackStack(tag).commitAllowingStateLoss();
        }
    }

    /**
     * indexFragment must be a valid position in fragments.
     */
    public static void refreshFragment(int indexFragment) {
        refreshFragment(fragments[indexFragment]);
    }

    public static void refreshFragment(Fragment fragment) {
        if(fragment == null || ! fragment.isAdded())
            return;

        try {
            // Detaching and reattaching tears down and rebuilds the fragment's view. Plain commit
            // throws once state has been saved, and that exception is swallowed here.
            fragment.getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        }catch (Exception e){}
    }

    public static void removeCurrentFragment() {
        if(LVATabUtilities.viewPager == null)
            return;

        // getCurrentFragment yields the most recently added child in the current root's container,
        // which is the top pushed screen.
        Fragment fragment = getCurrentFragment();
        if(fragment == null || ! fragment.isAdded())
            return;

        try {
            // The removal is not added to the back stack; any exception is ignored.
            fragments[LVATabUtilities.viewPager.getCurrentItem()].getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }catch (Exception e){}
    }

    public static void removeFragment(Fragment fragment) {
        if(fragment == null || ! fragment.isAdded() || LVATabUtilities.viewPager == null)
            return;

        try {
            // Only the current tab's child manager is used, so the fragment is expected to belong
            // to the tab now shown.
            fragments[LVATabUtilities.viewPager.getCurrentItem()].getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }catch (Exception e){}
    }

    //Used to refresh entire fragment
    public static void refreshFragment() {

        //1 Verify the view pager has been instantiated
        if(LVATabUtilities.viewPager == null)
            return;

        //2 Verify that the current index is within the fragments
        int index = LVATabUtilities.viewPager.getCurrentItem();
        if(fragments == null || index >= fragments.length)
            return;

        // Negative positions are not covered by the check above.
        Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
        if(fragment.isAdded()) {
            try {
                // Unlike refreshFragment(Fragment), this goes through the activity's support
                // fragment manager and allows state loss.
                LVATabUtilities.mainActivity.
                        getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
            }catch (Exception e){}
        }
    }

    /**
     * Returns false without a pager, and true when the array is null or the current root is not
     * added; an added root gives false whether or not screens are pushed on it.
     */
    public static boolean isRootInsideTab() {
        return LVATabUtilities.viewPager == null ? false :
                (fragments == null || ! fragments[LVATabUtilities.viewPager.getCurrentItem()].isAdded() ? true : false);
    }

    /**
     * Counts child back-stack entries: one per add call, or two for "PurchaseScreen" because of
     * its background entry. Returns -1 when there is no pager.
     */
    public static int countFragments() {
        if(LVATabUtilities.viewPager != null) {
            Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            return fragmentManager.getBackStackEntryCount();
        }
        return -1;
    }

    public static void back() {
        if(LVATabUtilities.viewPager != null) {
            Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
            FragmentManager fragmentManager = fragment.getChildFragmentManager();

            // At the tab root, with a count of 0, nothing is popped.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * This is the view whose id add uses as the container for pushed screens.
     */
    public static View getCurrentViewFragment() {
        if(LVATabUtilities.viewPager != null) {
            Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
            return fragment.getView();
        }
        return null;
    }

    /**
     * May return a root that is not yet added.
     */
    public static Fragment getFragmentCurrentIndex() {
        if(LVATabUtilities.viewPager != null) {
            return fragments[LVATabUtilities.viewPager.getCurrentItem()];
        }
        return null;
    }

    //Used to retrieve view / fragment inside of Child Manager
    public static Fragment getCurrentFragment() {
        if (LVATabUtilities.viewPager != null) {
            Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
            if(fragment != null && fragment.isAdded()) {
                // findFragmentById returns the most recently added fragment in that container, or
                // null when nothing has been pushed on this tab.
                return fragment.getChildFragmentManager().findFragmentById(fragment.getView().getId());
            }
        }
        return null;
    }

    public static Fragment findFragmentByTag(String fragment) {
        // Looks only in the current tab's child manager.
        if(LVATabUtilities.viewPager != null && fragments[LVATabUtilities.viewPager.getCurrentItem()].isAdded())
            return fragments[LVATabUtilities.viewPager.getCurrentItem()].getChildFragmentManager().findFragmentByTag(fragment);
        return null;
    }


    public static void popToRootMoreTab() {
        // The last bottom-bar slot, at index getMaxNumberOfTabIconsDisplaydAlongBottom() - 1; with
        // five icons this is fragments[4].
        Fragment fragment = fragments[LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1];
        final FragmentManager fm = fragment.getChildFragmentManager();

        int count = fm.getBackStackEntryCount();
        // Pops are queued, so getBackStackEntryAt(i) still reads the unpopped stack during the
        // loop; popping an entry inclusively also removes every entry above it.
        for(int i = 0; i < count; ++i) {
            int id = fm.getBackStackEntryAt(i).getId();
            fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    //Used to show login / append to stack inside of the given tab fragment
    public static void showLoginScreen(Fragment fragment) {

        if(fragment == null || ! fragment.isAdded())
            return;

        //Verify that it was not already displayed
        if(fragment.getChildFragmentManager().findFragmentByTag("LoginFragment") == null) {
            // The fragment and its back-stack entry share the "LoginFragment" tag, so
            // removeAllLoginFragmentInsideMainTab can find and pop it.
            PurchaseScreen3 purchaseScreen = PurchaseScreen3.newInstanceInTab();
            fragment.getChildFragmentManager()
                    .beginTransaction().add(fragment.getView().getId(), purchaseScreen, "LoginFragment")
                    .addToBackStack("LoginFragment").commitAllowingStateLoss();
        }
    }

    public static void showAllLoginFragmentInsideMainTab() {
        for(Fragment fragment: fragments) {
            // Only added roots that are LVAFragment instances reporting isShowLoginScreen() get a
            // login screen; there is no existing-tag check here, so each call adds a new one.
            if(fragment.isAdded() && fragment instanceof LVAFragment && ((LVAFragment)fragment).isShowLoginScreen()){
                PurchaseScreen3 purchaseScreen = PurchaseScreen3.newInstanceInTab();
                fragment.getChildFragmentManager()
                        .beginTransaction().add(fragment.getView().getId(), purchaseScreen, "LoginFragment")
                        .addToBackStack("LoginFragment").commitAllowingStateLoss();
            }
        }
    }

    public static void removeAllLoginFragmentInsideMainTab() {
        for(Fragment fragment: fragments) {
            if (fragment.isAdded()) {
                // findFragmentByTag returns the most recently added fragment with this tag.
                Fragment loginFragment = fragment.getChildFragmentManager().findFragmentByTag("LoginFragment");
                // Pops the login screen's entry and any screen pushed above it.
                if (loginFragment != null && loginFragment.isAdded())
                    fragment.getChildFragmentManager().popBackStack("LoginFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

}
