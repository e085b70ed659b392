/*
 * A Volley JSON request that takes its timeout from Settings and its headers from HttpService.
 * Each network response is wrapped in an HttpResponse and posted on the default EventBus before
 * Volley gets a result. Failing statuses other than 401 become errors. Success and 401 yield a
 * JSONObject, which is empty when the body is missing or is not valid JSON.
 */
package com.dorbefen.locationmanager.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends JsonRequest<JSONObject> {
    private static final String TAG = HttpResponse.decodeA(HttpResponse.decodeB(""));
    public HttpRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        super(method, url, requestBody, listener, errorListener);

        int socketTimeout = Settings.getHttpTimeout();
        // The timeout from Settings applies to each attempt; the retry count and backoff
        // multiplier are Volley's defaults.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        setRetryPolicy(retryPolicy);
        // Tagging with the URL lets a RequestQueue cancel every pending request for that URL with
        // cancelAll(url).
        setTag(url);
    }

    @Override
    public Map<String, String> getHeaders() {
        return HttpService.getHeaders();
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        TSLog.logger.info(TSLog.notice(HttpResponse.decodeA(HttpResponse.decodeB(""))+ response.statusCode));

        String json = "";
        if (response.data != null) {
            // The bytes are decoded with the platform default charset; any charset in the response
            // headers is ignored.
            json = new String(response.data);
        }
        HttpResponse httpResponse = new HttpResponse(response.statusCode, json);
        // Posting before the success check means subscribers see failing statuses too, not only
        // the ones that reach the listener.
        EventBus.getDefault().post(httpResponse);

        Response<JSONObject> rs;
        // A 401 skips the error branch, so the listener gets it as a success with whatever JSON
        // body came back.
        if (!httpResponse.isSuccess() && (response.statusCode != 401)) {
            if (httpResponse.responseText != null) {
                TSLog.logger.warn(TSLog.warn(HttpResponse.decodeA(HttpResponse.decodeB(""))+ httpResponse.responseText));
                rs = Response.error(new VolleyError(HttpResponse.decodeA(HttpResponse.decodeB(""))+ response.statusCode));
            } else {
                rs = Response.error(new VolleyError(HttpResponse.decodeA(HttpResponse.decodeB(""))));
            }
        } else {
            JSONObject jsonResponse = new JSONObject();
            if (httpResponse.responseText != null && httpResponse.responseText.length() > 0) {
                try {
                    jsonResponse = new JSONObject(httpResponse.responseText);
                } catch (JSONException e) {
                    // An unparsable body is only logged and replaced by an empty object, so the
                    // request still succeeds.
                    TSLog.logger.debug(TSLog.info(HttpResponse.decodeA(HttpResponse.decodeB(""))));
                }
            }
            rs = Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
        return rs;
    }
}
