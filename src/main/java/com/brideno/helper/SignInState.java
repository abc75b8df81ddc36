package com.brideno.helper;

import com.brideno.core.Utilities;

/**
 * The user's sign-in state.
 */
public class SignInState {

    /**
     * A stored customer email or external customer id means a signed-in user.
     */
    public static boolean loggedIn() {
        return Utilities.userIsSignedIn();
    }
}
