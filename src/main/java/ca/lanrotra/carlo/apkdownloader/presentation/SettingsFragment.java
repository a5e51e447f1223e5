package ca.lanrotra.carlo.apkdownloader.presentation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import android.support.design.widget.Snackbar;
import android.support.v4.provider.DocumentFile;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.logic.MainIntentService;

import logging.Logger;

import preferences.PreferenceHelper;

/**
 * Displays the user preferences and handles their changes.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Returning true marks the click as handled, so the preference's own default click handling
     * does not run. The directory picker opens instead.
     */
    private boolean onDownloadLocationClicked(Preference preference) {
        pickDownloadLocation();
        return true;
    }

    private boolean onDownloadLocationChanged(Preference preference, Object newValue) {
        // validateDownloadLocation always returns true, so every new value is accepted and
        // persisted. An unwritable location only produces a warning.
        return validateDownloadLocation(preference, (String) newValue);
    }

    private static void openPreference(Preference preference, View clickedView) {
        preference.performClick();
    }

    /**
     * Opens a directory picker for selecting the download location.
     */
    private void pickDownloadLocation() {
        // getContext() is null while the fragment is not attached. In that case the picker is not
        // opened.
        Context context = getContext();

        if (context == null) {
            Logger.debug("Context is null for SettingsFragment");
            return;
        }

        // Log the current download location
        PreferenceHelper preferenceRetriever = new PreferenceHelper();
        String previousDownloadLocation = preferenceRetriever.getString(
                context,
                R.string.pref_download_location_key,
                R.string.pref_download_location_default
        );

        Logger.debug("Current download location preference: %s", previousDownloadLocation);

        // Prompt the user for the download location
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * Validates the selected download location.
     *
     * @param preference the preference to validate
     * @param uriString  the selected download location string
     * @return always true
     */
    @SuppressLint("RestrictedApi")
    private boolean validateDownloadLocation(Preference preference, String uriString) {
        Context context = getContext();

        if (context == null) {
            Logger.debug("Context is null for SettingsFragment");
            return true;
        }

        // Make sure the URI is valid
        Uri uri = Uri.parse(uriString);
        DocumentFile documentFile = DocumentFile.fromTreeUri(
                context,
                uri
        );

        // An invalid tree URI is still accepted. It is only logged.
        if (documentFile == null) {
            Logger.warn("The Uri of the picked directory is not valid");
            return true;
        }

        // A writable location dismisses any warning left from an earlier unwritable choice.
        if (documentFile.canWrite()) {
            // Dismiss existing snackbar if the selected directory is writeable
            if (snackbar != null) {
                snackbar.dismiss();
            }

            return true;
        }

        // Show a warning that the download location is not writeable
        View fragmentView = getView();

        if (fragmentView == null) {
            Logger.debug("Couldn't get fragment view in SettingsFragment");
            return true;
        }

        // Display button to open preference
        String warningText = context.getString(R.string.download_location_not_accessible);
        String changeText = context.getString(R.string.snack_change);

        // The snackbar is kept in a field so a later writable selection can dismiss it. Its action
        // calls openPreference.
        snackbar = Snackbar.make(fragmentView, warningText, Snackbar.LENGTH_LONG)
                .setAction(changeText, v -> openPreference(preference, v));

        snackbar.show();

        return true;
    }

    private Snackbar snackbar = null;

    /**
     * If the XML has no preference with this key, neither listener is attached.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the layout file
        addPreferencesFromResource(R.xml.xml_preference_screen);

        // Find the download location preference
        Preference downloadLocationPreference = getPreferenceScreen().findPreference(
                getString(R.string.pref_download_location_key)
        );

        if (downloadLocationPreference == null) {
            Logger.debug("Couldn't find download location preference");
            return;
        }

        // Open the directory picker when the user clicks on the preference
        downloadLocationPreference.setOnPreferenceClickListener(this::onDownloadLocationClicked);

        // Verify that the user selects a valid, accessible directory
        downloadLocationPreference.setOnPreferenceChangeListener(this::onDownloadLocationChanged);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Results for any request other than the picker started in pickDownloadLocation are
        // ignored.
        if (requestCode != 1) {
            return;
        }

        // There is no data when the picker returns nothing, for example when the user dismisses
        // it.
        if (resultData == null) {
            Logger.debug("No data returned from SAF");
            return;
        }

        // Get the Uri of the selected directory
        Uri uri = resultData.getData();

        if (uri == null) {
            Logger.debug("The download location URI is null");
            return;
        }

        // Update the download location preference
        Context context = getContext();

        if (context == null) {
            Logger.debug("Context is null for SettingsFragment");
            return;
        }

        // The pick passes through the change listener, which warns about an unwritable location
        Preference locationPreference = findPreference(getString(R.string.pref_download_location_key));
        if (locationPreference != null && !locationPreference.callChangeListener(uri.toString())) {
            return;
        }

        // Keep access to the folder across restarts of the app and the device
        context.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Save it to preferences
        PreferenceHelper preferenceSaver = new PreferenceHelper();

        // The location is stored as the URI's string form.
        preferenceSaver.setString(
                context,
                R.string.pref_download_location_key,
                uri.toString()
        );

        // Reload the settings
        MainIntentService.startReloadSettings(context);

        Logger.debug("New download location preference: %s", uri.toString());
    }
}
