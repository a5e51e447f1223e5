package prompts;

import android.content.Context;
import android.content.Intent;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.presentation.SettingsActivity;

import logging.Logger;

import stores.AppStore;

/**
 * Asks the user for a download location by opening the settings on the folder picker.
 */
public class DirectoryPrompter {

    /** Extra key that SettingsActivity reads for the action to take when it opens */
    private static final String EXTRA_ACTION =
            "ca.lanrotra.carlo.apkdownloader.ui.SettingsActivity.EXTRA_ACTION";

    private final AppStore appStore;

    /**
     * @param appStore the store that holds the current download location
     */
    public DirectoryPrompter(AppStore appStore) {
        this.appStore = appStore;
    }

    /**
     * Opens the settings in a new task, where they open the folder picker by themselves.
     *
     * @param context the context to start the settings from
     */
    public void prompt(Context context) {
        Logger.debug("Download location '%s' is not usable, prompting", appStore.getDownloadLocation());

        Intent intent = new Intent(context, SettingsActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ACTION, context.getString(R.string.pref_download_location_key));

        context.startActivity(intent);
    }
}
