package com.brideno.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Base fragment. Both hooks default to false for subclasses to override.
 */
public class LVAFragment extends Fragment {

    /**
     * This is null when the private support-library field is not found, and onDetach then skips
     * the reset. The lookup depends on the field name "mChildFragmentManager".
     */
    public static final Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.d("BRIDENO", "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    public boolean isShowLoginScreen() {
        return false;
    }
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("BRIDENO", "LVAFragment onDetach");

        // reset the child fragment manager so a re-attached fragment does not reuse a stale one
        if (sChildFragmentManagerField != null) {
            try {

                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Log.d("BRIDENO", "Error setting mChildFragmentManager field", e);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get rid of the keyboard so it is not open when a new pane opens
        LVATabUtilities.hideKeyboard();

    }

}
