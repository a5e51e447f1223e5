package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * Reads and writes the user preferences that the settings screen shows. Keys and defaults are
 * given as string resources.
 */
public class PreferenceHelper {

    /**
     * Returns the default preferences, the ones the settings screen writes.
     *
     * @param context the context to use
     * @return the default shared preferences
     */
    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads a boolean preference.
     *
     * @param context      the context to use
     * @param keyRes       the string resource of the key
     * @param defaultValue the value when the preference is not set
     * @return the stored value, or the default
     */
    public boolean getBoolean(Context context, int keyRes, boolean defaultValue) {
        return preferences(context).getBoolean(context.getString(keyRes), defaultValue);
    }

    /**
     * Stores a boolean preference.
     *
     * @param context the context to use
     * @param keyRes  the string resource of the key
     * @param value   the value to store
     */
    public void setBoolean(Context context, int keyRes, boolean value) {
        preferences(context).edit().putBoolean(context.getString(keyRes), value).apply();
    }

    /**
     * Reads a String preference.
     *
     * @param context    the context to use
     * @param keyRes     the string resource of the key
     * @param defaultRes the string resource of the value when the preference is not set
     * @return the stored value, or the default
     */
    public String getString(Context context, int keyRes, int defaultRes) {
        return preferences(context).getString(context.getString(keyRes), context.getString(defaultRes));
    }

    /**
     * Stores a String preference.
     *
     * @param context the context to use
     * @param keyRes  the string resource of the key
     * @param value   the value to store
     */
    public void setString(Context context, int keyRes, String value) {
        preferences(context).edit().putString(context.getString(keyRes), value).apply();
    }
}
