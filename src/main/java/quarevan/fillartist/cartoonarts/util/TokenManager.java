/*
 * Posts to the API's token path and, on success, stores the response's data string under the
 * preference key sessionToken, then tells the listener whether it worked. getToken reads that key
 * back and gives null until a token has been stored. The request goes through ApiClient's shared
 * client and base URL, so Start.items must already hold its second link.
 */
package quarevan.fillartist.cartoonarts.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Gets a session token from the art-style API and keeps it in the app's preferences.
 */
public class TokenManager {
    public interface TokenListener {
        void onTokenResult(boolean success);
    }

    private final SharedPreferences prefs;

    public TokenManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void requestToken(final TokenListener listener) {
        ApiClient.client.post(ApiClient.url("token"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A body that is not JSON, or that lacks a data string, throws here. The
                    // listener then gets false and the stored token is left as it was.
                    prefs.edit().putString("sessionToken", new JSONObject(new String(responseBody)).getString("data")).apply();
                } catch (Exception e) {
                    listener.onTokenResult(false);
                    return;
                }
                listener.onTokenResult(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.onTokenResult(false);
            }
        });
    }

    public String getToken() {
        return prefs.getString("sessionToken", null);
    }
}
