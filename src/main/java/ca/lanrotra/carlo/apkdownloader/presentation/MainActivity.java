package ca.lanrotra.carlo.apkdownloader.presentation;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ProgressBar;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.logic.MainIntentService;
import ca.lanrotra.carlo.apkdownloader.presentation.onboarding.OnboardingActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import logging.Logger;

import preferences.PreferenceHelper;

import selection.SelectionMode;

import java.lang.ref.WeakReference;

/**
 * The main activity that displays the list of apps to download.
 */
public class MainActivity extends AppCompatActivity {

    WeakReference<SelectionMode> selectionModeRef = null;
    ListView appsListView = null;
    SearchController searchController = null;
    ProgressBar progressBar = null;
    AdView adView = null;
    /**
     * Registered in onCreate and unregistered in onDestroy. The same instance must reach both
     * calls.
     */
    private UiBroadcastReceiver uiReceiver = null;

    /**
     * Called when the ads initialization completes; nothing is done here.
     *
     * @param initializationStatus the status of the initialization
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {

    }

    /**
     * Handles when the user clicks on the option to sort the apps by name.
     *
     * @param item the option that was clicked on
     * @return always false
     */
    private boolean onSortByNameClicked(MenuItem item) {
        Logger.debug("Sorting apps by name");

        MainIntentService.startSortByName(this);
        // Returning false leaves the click unconsumed, so the menu's other handling for the item
        // still runs.
        return false;
    }

    /**
     * Handles when the user clicks on the option to sort the apps by date.
     *
     * @param item the option that was clicked on
     * @return always false
     */
    private boolean onSortByDateClicked(MenuItem item) {
        Logger.debug("Sorting apps by install date");

        MainIntentService.startSortByInstallDate(this);
        return false;
    }

    /**
     * Handles when the user clicks on the option to show the about page.
     *
     * @param item the option that was clicked on
     * @return always false
     */
    private boolean onAboutClicked(MenuItem item) {
        Logger.debug("Opening about activity");

        Intent aboutActivity = new Intent(this, AboutActivity.class);

        startActivity(aboutActivity);
        return false;
    }

    /**
     * Handles when the user clicks on the option to show the settings page.
     *
     * @param item the option that was clicked on
     * @return always false
     */
    private boolean onSettingsClicked(MenuItem item) {
        Logger.debug("Opening settings activity");

        Intent settingsActivity = new Intent(this, SettingsActivity.class);

        startActivity(settingsActivity);
        return false;
    }

    /**
     * Loads the ad on the screen.
     */
    private void loadAd() {
        // findViewById(R.id.adView) needs the layout, so this must run after setContentView.
        Logger.debug("Loading ad");

        // Set up the ads
        MobileAds.initialize(this, MainActivity::onAdsInitialized);

        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    /**
     * Registers a BroadcastReceiver for communication between the background service and UI.
     */
    private void registerUiReceiver() {
        // Register the local broadcast listener
        uiReceiver = new UiBroadcastReceiver(this);

        // Only the actions listed here reach uiReceiver. A new broadcast action must be added here
        // or it is never delivered.
        IntentFilter broadcastFilter = new IntentFilter();

        broadcastFilter.addAction("ca.lanrotra.carlo.apkdownloader.ui.UserInterfaceBroadcastReceiver.ACTION_LOAD_STARTED");
        broadcastFilter.addAction("ca.lanrotra.carlo.apkdownloader.ui.UserInterfaceBroadcastReceiver.ACTION_LOAD_FINISHED");
        broadcastFilter.addAction("ca.lanrotra.carlo.apkdownloader.ui.UserInterfaceBroadcastReceiver.ACTION_SAVE_STARTED");
        broadcastFilter.addAction("ca.lanrotra.carlo.apkdownloader.ui.UserInterfaceBroadcastReceiver.ACTION_SAVE_FINISHED");
        broadcastFilter.addAction("ca.lanrotra.carlo.apkdownloader.ui.UserInterfaceBroadcastReceiver.ACTION_BULK_SAVE_STARTED");
        broadcastFilter.addAction("ca.lanrotra.carlo.apkdownloader.ui.UserInterfaceBroadcastReceiver.ACTION_BULK_SAVE_FINISHED");
        broadcastFilter.addAction("ca.lanrotra.carlo.apkdownloader.ui.UserInterfaceBroadcastReceiver.ACTION_UPDATE_LIST");
        broadcastFilter.addAction("ca.lanrotra.carlo.apkdownloader.ui.UserInterfaceBroadcastReceiver.ACTION_RELOAD_SETTINGS");

        LocalBroadcastManager.getInstance(this).registerReceiver(uiReceiver, broadcastFilter);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Search state is reset afterwards only if a search
        // controller exists and search is active.
        super.onBackPressed();

        if (searchController == null) {
            return;
        }

        // If search is active when going back, turn it off
        if (searchController.isSearchActive()) {
            searchController.setSearchActive(false);
            searchController.update();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load up the main view
        setContentView(R.layout.activity_main);

        loadAd();

        // Get the UI elements
        appsListView = findViewById(R.id.appsListView);
        progressBar = findViewById(R.id.progressBar);

        // Show onboarding activity if it shouldn't be skipped
        PreferenceHelper preferenceRetriever = new PreferenceHelper();
        // The default is true, so onboarding shows on first launch until the preference is set to
        // false.
        boolean showOnboarding = preferenceRetriever.getBoolean(
                this,
                R.string.pref_show_onboarding,
                true
        );

        if (showOnboarding) {
            Intent intent = new Intent(this, OnboardingActivity.class);

            // startActivity does not block, so the rest of onCreate still registers the receiver
            // and queues the load behind the onboarding screen.
            startActivity(intent);
        }

        // Register the receiver for UI events
        registerUiReceiver();

        // Get the latest settings
        MainIntentService.startReloadSettings(this);

        // Disable UI
        UiBroadcastReceiver.disableUi(this);

        // Start loading the list of apps in a background thread
        MainIntentService.startLoad(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Get the menu inflater to load the menu items
        MenuInflater menuInflater = this.getMenuInflater();

        // Load the items into the menu
        menuInflater.inflate(R.menu.menu_action_bar, menu);

        // Get the item for search
        MenuItem searchMenuItem = menu.findItem(R.id.searchItem);
        // The cast assumes searchItem's action view is an appcompat SearchView. Any other view type
        // throws ClassCastException.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        // Connect listeners for the menu items
        MenuItem sortByNameMenuItem = menu.findItem(R.id.sortByNameItem);
        MenuItem sortByDateMenuItem = menu.findItem(R.id.sortByDateItem);
        MenuItem aboutMenuItem = menu.findItem(R.id.aboutItem);
        MenuItem settingsMenuItem = menu.findItem(R.id.settingsItem);

        sortByNameMenuItem.setOnMenuItemClickListener(item ->
                MainActivity.this.onSortByNameClicked(item)
        );
        sortByDateMenuItem.setOnMenuItemClickListener(item ->
                MainActivity.this.onSortByDateClicked(item)
        );
        aboutMenuItem.setOnMenuItemClickListener(item ->
                MainActivity.this.onAboutClicked(item)
        );
        settingsMenuItem.setOnMenuItemClickListener(item ->
                MainActivity.this.onSettingsClicked(item)
        );

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister the receiver for the background service
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uiReceiver);
    }
}
