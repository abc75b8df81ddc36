package com.brideno.core.purchase_screen;

/**
 * What a purchase screen offers the child fragments it hosts: switching to its login or sign-up
 * view, leaving after a completed purchase or login, and rebuilding itself.
 */
public interface PurchaseScreenInterface {

    void showLoginScreen();

    void showSignUpScreen();

    void returnToAppAfterPurchaseComplete();

    void reloadCurrentScreen();
}
