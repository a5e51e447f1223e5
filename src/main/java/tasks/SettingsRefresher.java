package tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.presentation.UiBroadcastReceiver;

import logging.Logger;

import preferences.PreferenceHelper;

import stores.DefaultAppStore;

/**
 * Reloads the settings into the store.
 */
public class SettingsRefresher {

    /**
     * Puts the stored download location into the store, then tells the UI.
     *
     * @param context the context to use
     */
    public void reload(Context context) {
        String downloadLocation = new PreferenceHelper().getString(
                context,
                R.string.pref_download_location_key,
                R.string.pref_download_location_default
        );

        new DefaultAppStore().setDownloadLocation(downloadLocation);

        Logger.debug("Reloaded download location: %s", downloadLocation);

        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(UiBroadcastReceiver.ACTION_RELOAD_SETTINGS));
    }
}
