/*
 * Decodes a Volley response body and maps the JSON onto clazz with Gson. The charset comes from
 * the response headers, with utf-8 as the default. A parsed object goes to the listener in
 * deliverResponse. A decoding or JSON failure becomes a ParseError, which Volley passes to the
 * error listener.
 */
package com.brideno.core.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose JSON answer Gson maps onto a model class. A POST sends params as a form;
 * answers are never cached, as they belong to one user and change.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One Gson instance is shared by every request; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        // A null params map becomes an empty map, so getParams never returns null.
        this.params = params != null ? params : new HashMap<String, String>();
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            T result = gson.fromJson(json, clazz);
            // Gson returns null for an empty body, so an empty answer is reported as an error
            // instead of delivering null.
            if (result == null) {
                return Response.error(new ParseError(new JsonSyntaxException("Empty answer")));
            }
            // Cache headers are parsed, but the entry is not stored because caching is turned off.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
