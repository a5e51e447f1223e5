package ca.lanrotra.carlo.apkdownloader.presentation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceScreen;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.logic.MainIntentService;

/**
 * Shows the settings screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Go to the previous activity when pressing on the navigation button
        onBackPressed();

        // Up navigation goes through onBackPressed, so it also triggers the settings reload.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Reload the settings
        MainIntentService.startReloadSettings(this);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = this.getSupportActionBar();

        // Configure the action bar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs every time the activity returns to the foreground. The action extra is
        // removed once read, so the download location prompt opens only once.
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        Bundle intentExtras = intent.getExtras();

        if (intentExtras == null
                || !intentExtras.containsKey("ca.lanrotra.carlo.apkdownloader.ui.SettingsActivity.EXTRA_ACTION")
        ) {
            return;
        }

        String action = intentExtras.getString("ca.lanrotra.carlo.apkdownloader.ui.SettingsActivity.EXTRA_ACTION");
        intent.removeExtra("ca.lanrotra.carlo.apkdownloader.ui.SettingsActivity.EXTRA_ACTION");
        String downloadLocationKey = this.getString(R.string.pref_download_location_key);

        if (action.equals(downloadLocationKey)) {
            // Prompt the user for the download location
            FragmentManager fragmentManager = this.getSupportFragmentManager();

            // The cast assumes the fragment with id settingsFragment is a SettingsFragment.
            SettingsFragment settingsFragment = (SettingsFragment) fragmentManager.findFragmentById(R.id.settingsFragment);

            PreferenceScreen preferenceScreen = settingsFragment.getPreferenceScreen();
            EditTextPreference locationPreference = (EditTextPreference) preferenceScreen.findPreference(downloadLocationKey);

            locationPreference.performClick();
        }
    }
}
