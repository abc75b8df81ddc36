package com.brideno.core.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Google Play in-app billing service (Play billing can't be had here). It answers
 * unpaid: nothing is owned, and a purchase flow ends with a cancelled result and no Purchase. Only
 * test code can make it answer paid, by adding SKUs to the package-private {@link #paidSkus}.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "BRIDENO";

    /**
     * SKUs the stand-in answers as paid for. Empty, so every purchase fails; only test code (in
     * this package) adds to it.
     */
    static final Set<String> paidSkus = new HashSet<String>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean setupDone = false;
    private boolean disposed = false;
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    private int requestCode;
    private String purchasingSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is the app's licence key for the Play service; the stand-in verifies nothing with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        setupDone = true;
        Log.d(TAG, "Billing service stand-in connected for " + context.getPackageName());
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!disposed)
                        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            });
        }
    }

    /**
     * Starts the purchase of an in-app item. The result reaches the listener on the main thread,
     * or earlier through {@link #handleActivityResult} when that is called with the same request
     * code: a cancelled result and no Purchase, unless test code marked the SKU as paid.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        checkNotDisposed();
        if (!setupDone) {
            Log.e(TAG, "launchPurchaseFlow before setup: " + sku);
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up."), null);
                    }
                });
            }
            return;
        }
        flagStartAsync("launchPurchaseFlow");
        this.requestCode = requestCode;
        purchasingSku = sku;
        purchaseListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishPurchaseFlow();
            }
        });
    }

    /**
     * Returns true when the result belongs to the purchase flow in progress, which it then ends.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchasingSku == null) return false;
        checkNotDisposed();
        finishPurchaseFlow();
        return true;
    }

    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * Unbinds from the billing service; pending results are dropped and the helper can't be used
     * afterwards.
     */
    public void dispose() {
        setupDone = false;
        disposed = true;
        purchaseListener = null;
        purchasingSku = null;
        handler.removeCallbacksAndMessages(null);
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "3:Billing Unavailable";
            case IABHELPER_USER_CANCELLED:
                return "-1005:User cancelled";
            default:
                return code + ":Unknown";
        }
    }

    private void finishPurchaseFlow() {
        if (disposed || purchasingSku == null) return;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        String sku = purchasingSku;
        purchaseListener = null;
        purchasingSku = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (paidSkus.contains(sku)) {
            long now = System.currentTimeMillis();
            purchase = new Purchase(sku, "test-order." + now, "test-token." + sku, now);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        } else {
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase of " + sku + " was not completed.");
        }
        Log.d(TAG, "Purchase flow finished: " + result);
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    private void flagStartAsync(String operation) {
        if (asyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation(" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }
}
