/*
 * Posts a purchase record to a site configured in the app properties, using Volley. init must run
 * first to copy the site address and key into static fields; saveDAPPurchase skips the call when
 * no site is set. Otherwise it puts the transaction id and key in the query string and the user
 * fields in the form body, drops any cached entry for that URL and queues the request, only
 * logging the outcome.
 */
package com.brideno.core;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class IntegrationDAP {

    private static String DAPWebsite;
    private static String apiKey;

    public static void init() {

        DAPWebsite = LVATabUtilities.appProperties.get("DAPWebsite");

        apiKey = LVATabUtilities.appProperties.get("DAPAPI");

    }

    /**
     * Returns at once; the network call runs on the shared Volley queue, and failures only print a
     * stack trace.
     */
    public static void saveDAPPurchase(final String email, final String firstname, final String password, final String transactionId) {

        Log.e("BRIDENO", "Save Digital Access Pass purchase");

        if (TextUtils.isEmpty(DAPWebsite)) {
            Log.e("BRIDENO", "ERROR - NO DAP SITE IN APP PROPERTIES");

            return;
        }

        // The transaction id is sent as the productId parameter, and the key from init is
        // appended; both are concatenated without URL encoding.
        String signUpUrl = DAPWebsite + "/dap/dapconnect.php?productId=" + transactionId + "&secretKey=" + apiKey;

        // Logs the address without the key parameter.
        Log.e("BRIDENO", "DAP purchase URL - " + DAPWebsite + "/dap/dapconnect.php?productId=" + transactionId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, signUpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("VIDAPP", "Successfully save Digital Access Pass purchase!");

                Log.e("VIDAPP", "Response - " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Nulls become empty strings so every field is always present in the body.
                params.put("firstname", firstname == null ? "" : firstname);
                params.put("email", email == null ? "" : email);
                params.put("password", password == null ? "" : password);

                // Logs only the field names, not their values.
                Log.e("BRIDENO", "DAP purchase update params - " + params.keySet().toString());
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is replaced by the HTTP status code as text, so onResponse receives
                // e.g. "200" rather than the server's reply.
                String statusCode = response != null ? String.valueOf(response.statusCode) : "";
                return Response.success(statusCode,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // Removes any cache entry stored under this URL before queuing the request.
        if (LVATabUtilities.volleyRequestQueue.getCache().get(signUpUrl) != null) {
            LVATabUtilities.volleyRequestQueue.getCache().remove(signUpUrl);
        }

        LVATabUtilities.volleyRequestQueue.add(stringRequest);
    }
}
