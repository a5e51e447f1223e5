/*
 * Tests the main screen and the screens it opens as a user meets them: onboarding, the loaded
 * list, sorting, search, single and multi-row saves, the about page, the settings folder picker
 * and the ad view. The @Before step installs three apps with install times 100, 300 and 200 and
 * turns onboarding off, so most tests land straight on the list. After each UI action the tests
 * call Host.runServices so the service work the UI queued runs synchronously and its broadcasts
 * reach the activity before the asserts. Activities the app starts are read back from the
 * application's shadow and built by hand. When a save must succeed, the download location
 * preference is written before launch.
 */
package ca.lanrotra.carlo.apkdownloader.presentation;

import static ca.lanrotra.carlo.apkdownloader.Host.install;
import static ca.lanrotra.carlo.apkdownloader.Host.runServices;
import static ca.lanrotra.carlo.apkdownloader.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ca.lanrotra.carlo.apkdownloader.Host;
import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.presentation.onboarding.OnboardingActivity;
import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;

import com.google.android.gms.ads.AdView;

import documents.StorageDocumentsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import preferences.PreferenceHelper;

import stores.DefaultAppStore;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private Application application;

    @Before
    public void installApps() throws Exception {
        application = RuntimeEnvironment.getApplication();
        Host.installApps();
        // Onboarding off by default; firstLaunchShowsOnboardingUntilDismissed turns it back on for
        // its own run.
        new PreferenceHelper().setBoolean(application, R.string.pref_show_onboarding, false);
    }

    /**
     * Running services here means the list is already loaded when a test gets the activity.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runServices();
        return activity;
    }

    private static String[] rows(MainActivity activity) {
        ListView list = activity.appsListView;
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((InstalledApp) list.getAdapter().getItem(i)).getLabel();
        }
        return labels;
    }

    private static Menu menu(Activity activity) {
        // The menu lives on the toolbar that appcompat registers under its action_bar id.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Depth-first search in child order, root included; returns the first view of the type, or
     * null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only writes the preference; each test calls it before launch so the activity picks the
     * location up.
     */
    private void pickDownloadLocation(Uri tree) {
        new PreferenceHelper().setString(application, R.string.pref_download_location_key, tree.toString());
    }

    @Test
    public void firstLaunchShowsOnboardingUntilDismissed() {
        new PreferenceHelper().setBoolean(application, R.string.pref_show_onboarding, true);
        // With onboarding on, setting up MainActivity starts OnboardingActivity instead of just
        // showing the list.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, started).setup().get();
        onboarding.findViewById(R.id.onboardingDoneButton).performClick();
        assertTrue(onboarding.isFinishing());

        // A second launch starts nothing, so dismissing onboarding was remembered.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void listsInstalledAppsNewestFirstAfterLoading() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the looper without running services leaves loading unfinished: progress bar
        // visible, list disabled.
        Host.idle();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertFalse(activity.appsListView.isEnabled());

        runServices();
        // Newest first by install time, 300, 200, 100; the app itself, whose time the test does
        // not set, comes last.
        assertArrayEquals(new String[]{"Open Camera", "archiver", "Camera", "APK Downloader"}, rows(activity));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertTrue(activity.appsListView.isEnabled());
    }

    @Test
    public void menuSortsByNameAndByDate() {
        MainActivity activity = launch();
        menu(activity).performIdentifierAction(R.id.sortByNameItem, 0);
        // Sorting goes through the service, so the rows only change after runServices.
        runServices();
        assertArrayEquals(new String[]{"APK Downloader", "archiver", "Camera", "Open Camera"}, rows(activity));

        menu(activity).performIdentifierAction(R.id.sortByDateItem, 0);
        runServices();
        assertArrayEquals(new String[]{"Open Camera", "archiver", "Camera", "APK Downloader"}, rows(activity));
    }

    @Test
    public void searchFiltersPrefixFirstAndBackClearsIt() throws Exception {
        MainActivity activity = launch();
        SearchView searchView = (SearchView) menu(activity).findItem(R.id.searchItem).getActionView();

        // Upper-case "CAM" still matches both cameras, so matching ignores case; Camera starts
        // with the query and is listed before Open Camera.
        searchView.setQuery("CAM", false);
        // Filtering finishes later on the main looper, so the test polls for two rows.
        waitFor(() -> rows(activity).length == 2);
        assertArrayEquals(new String[]{"Camera", "Open Camera"}, rows(activity));

        // Back clears the search and brings back all four rows in date order instead of closing
        // the screen.
        activity.onBackPressed();
        waitFor(() -> rows(activity).length == 4);
        assertArrayEquals(new String[]{"Open Camera", "archiver", "Camera", "APK Downloader"}, rows(activity));
    }

    @Test
    public void tapSavesApkIntoPickedLocation() throws Exception {
        pickDownloadLocation(Host.pickFolder("Download"));
        MainActivity activity = launch();

        // Position 1 in date order is archiver, package com.example.zip.
        activity.appsListView.performItemClick(null, 1, 1);
        runServices();

        File saved = new File(Environment.getExternalStorageDirectory(), "Download/archiver.apk");
        // The file holds the package name Host.install wrote, showing the installed APK's bytes
        // were copied.
        assertEquals("com.example.zip", new String(Files.readAllBytes(saved.toPath())));
        assertEquals("Saved archiver.apk to the download location", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOfBlockedNameIsRefused() throws Exception {
        // Its install time of 400 is the newest, so it becomes row 0.
        install("com.fingersoft.race", "Race", 400);
        pickDownloadLocation(Host.pickFolder("Download"));
        MainActivity activity = launch();

        activity.appsListView.performItemClick(null, 0, 0);
        runServices();

        assertEquals(application.getString(R.string.download_failed_copyright), ShadowToast.getTextOfLatestToast());
        // The refused save leaves no file behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/Race.apk").exists());
    }

    @Test
    public void tapWithoutLocationOpensSettingsOnThePicker() {
        MainActivity activity = launch();

        activity.appsListView.performItemClick(null, 0, 0);
        runServices();

        Intent settings = shadowOf(application).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Clearing the queue keeps this settings intent from being read again later in the test.
        shadowOf(application).clearNextStartedActivities();
        Uri tree = Host.pickFolder("Download");
        // Two rounds on a fresh SettingsActivity each time: the picker is first cancelled, then
        // answered with the Download tree.
        for (Intent answer : new Intent[]{null, new Intent().setData(tree)}) {
            ActivityController<SettingsActivity> controller =
                    Robolectric.buildActivity(SettingsActivity.class, new Intent(settings)).setup();
            SettingsActivity settingsActivity = controller.get();
            Intent picker = shadowOf(settingsActivity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

            // Stopping and restarting before the result and resuming after it follows the order
            // Android uses when returning from the picker.
            controller.pause().stop().restart();
            shadowOf(settingsActivity).receiveResult(picker,
                    answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
            controller.resume();
            runServices();
            // After either answer the picker is not started again, so a cancel does not send the
            // user straight back into it.
            assertNull(shadowOf(settingsActivity).getNextStartedActivityForResult());
        }
        // Only the OK answer's tree reaches the store.
        assertEquals(tree.toString(), new DefaultAppStore().getDownloadLocation());
    }

    @Test
    public void longPressSelectsAndDownloadSavesAll() throws Exception {
        pickDownloadLocation(Host.pickFolder("Download"));
        MainActivity activity = launch();
        ListView list = activity.appsListView;

        // A long press on row 0 starts selection and a tap on row 2 adds it, selecting Open Camera
        // and Camera but not archiver at row 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.performItemClick(null, 2, 2);
        ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        assertEquals("2 selected", bar.getSubtitle().toString());

        // The download action sits in the contextual bar's own menu view, not in the toolbar menu.
        find(bar, ActionMenuView.class).getMenu().performIdentifierAction(R.id.downloadItem, 0);
        runServices();

        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(new File(folder, "Camera.apk").exists());
        assertTrue(new File(folder, "Open Camera.apk").exists());
        assertFalse(new File(folder, "archiver.apk").exists());
        assertEquals(application.getString(R.string.successful_bulk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsItsPageAndUpGoesBack() {
        MainActivity activity = launch();
        menu(activity).performIdentifierAction(R.id.aboutItem, 0);

        Intent started = shadowOf(application).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("About", about.getSupportActionBar().getTitle().toString());
        String text = ((TextView) about.findViewById(R.id.aboutTextView)).getText().toString();
        assertTrue(text, text.startsWith("APK Downloader"));

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void settingsPickerStoresWritableFolderAndWarnsOfUnwritableOne() {
        MainActivity activity = launch();
        menu(activity).performIdentifierAction(R.id.settingsItem, 0);
        Intent started = shadowOf(application).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
        String key = settings.getString(R.string.pref_download_location_key);

        fragment.findPreference(key).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        Uri tree = Host.pickFolder("Saved");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        runServices();
        assertEquals(tree.toString(), new DefaultAppStore().getDownloadLocation());
        // The picked tree also gets a persisted Uri permission from the content resolver.
        assertEquals(tree, application.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // A writable folder shows no snackbar.
        assertNull(find(settings.getWindow().getDecorView(), Snackbar.SnackbarLayout.class));

        // This folder is never created, so the warning appears after only idling the looper.
        Uri missing = DocumentsContract.buildTreeDocumentUri(StorageDocumentsProvider.AUTHORITY, "Missing");
        fragment.findPreference(key).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(missing));
        Host.idle();
        View snackbar = find(settings.getWindow().getDecorView(), Snackbar.SnackbarLayout.class);
        assertEquals(settings.getString(R.string.download_location_not_accessible),
                ((TextView) snackbar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // The snackbar's action opens the folder picker again.
        snackbar.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

        settings.onBackPressed();
        runServices();
        // Leaving with Back keeps the unwritable location in the store, and settings closes.
        assertEquals(missing.toString(), new DefaultAppStore().getDownloadLocation());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void adStandInIsOnScreen() {
        MainActivity activity = launch();
        AdView adView = activity.findViewById(R.id.adView);
        // The ad view is on the main screen and visible once the list has loaded.
        assertTrue(adView.isShown());
    }
}
