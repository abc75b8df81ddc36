/*
 * A Volley StringRequest that decodes the response body with the charset named in the response
 * headers, using UTF-8 when none is given instead of the base class's default; cache headers are
 * parsed as usual.
 */
package com.brideno.core;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * A text request whose body is read as UTF-8 unless the response names another charset.
 */
class Utf8StringRequest extends StringRequest {

    Utf8StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset returns the charset from the Content-Type header, or "UTF-8" when the
            // header names none.
            return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not know becomes a ParseError, which goes to the
            // error listener instead of being thrown.
            return Response.error(new ParseError(e));
        }
    }
}
