/*
 * Drives one paid purchase through the app's screens on Robolectric. It marks a SKU as paid before
 * the main screen starts, opens the purchase screen for an episode, taps a plan and creates an
 * account on the form that follows. It then checks the local purchase record and the stored
 * customer email, waits for the server-side save, and checks the server's answer for the new
 * login. The test sits in IabHelper's package so it can reach the package-private paidSkus set,
 * which is static and is cleared after each test.
 */
package com.brideno.core.inappbilling.util;

import android.view.View;

import com.brideno.AccountsTest;
import com.brideno.TestApp;
import com.brideno.core.Utilities;
import com.brideno.core.purchase_screen.PurchaseScreen2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A purchase that the billing stand-in answers paid, which only this test code can make it do.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {

    @Before
    public void setUp() {
        AccountsTest.newProcess();
    }

    @After
    public void unpaid() {
        // paidSkus is a static set that outlives the test instance, so a SKU left in it would make
        // purchases of that SKU succeed in every later test of the run.
        IabHelper.paidSkus.clear();
    }

    @Test
    public void creatingAnAccountOnTheCreateFormStartsThePurchaseOfThePickedProduct() {
        // Must be added before the purchase starts: IabHelper reads paidSkus only when it finishes
        // the purchase flow, and then answers with a Purchase and an OK result instead of a
        // user-cancelled one.
        IabHelper.paidSkus.add("com.sampleapp.series");
        TestApp.startMainScreen();
        View purchase = AccountsTest.openPurchaseScreen("Episode Two");
        // Baseline: item 1004 of kind video is not yet recorded as purchased, so the later
        // assertTrue shows that this flow recorded it.
        assertFalse(Utilities.isItemPurchased("video", "1004"));

        TestApp.tapText(purchase, "Series pass");
        // The plan tap brings up the Create Account form full screen, and its fields are looked up
        // by label on that full-screen view.
        TestApp.waitForText(AccountsTest.fullScreen(), "Create Account");
        AccountsTest.field(AccountsTest.fullScreen(), "Name").setText("Cara New");
        AccountsTest.field(AccountsTest.fullScreen(), "Email").setText("cara@example.com");
        AccountsTest.field(AccountsTest.fullScreen(), "Password").setText("carapass");
        TestApp.tapText(AccountsTest.fullScreen(), "Create Account");

        // Waits for the dialog before checking state, because IabHelper delivers the purchase
        // result through callbacks posted to the main looper.
        AccountsTest.waitForDialog("Thank you!");
        assertTrue(Utilities.isItemPurchased("video", "1004"));
        assertEquals("cara@example.com", Utilities.getCustomerEmail());
        // The server save completes after the dialog, so the test polls until newVidappCustomerId
        // has been set instead of reading it at once.
        TestApp.waitUntil("the purchase saved at the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PurchaseScreen2.newVidappCustomerId.equals("");
            }
        });
        assertEquals("vidapp_user_inactive", AccountsTest.serverLogin("cara@example.com", "carapass"));
    }
}
