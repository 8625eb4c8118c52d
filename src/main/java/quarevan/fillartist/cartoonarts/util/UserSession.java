package quarevan.fillartist.cartoonarts.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's account state, read from the app's default preferences. Nothing in the app grants
 * premium, so isPremium is false until that preference is set.
 */
public class UserSession {
    private final SharedPreferences prefs;

    public UserSession(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isPremium() {
        // The default is false when the key is absent.
        return prefs.getBoolean("premium", false);
    }

    public String getAccessToken() {
        return prefs.getString("accessToken", null);
    }
}
