package ca.lanrotra.carlo.apkdownloader.logic;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import downloads.DownloadStarter;
import logging.Logger;
import prompts.DirectoryPrompter;
import saving.SaveCoordinator;
import sources.DefaultPackageSource;
import sources.PackageSource;
import stores.AppStore;
import stores.DefaultAppStore;
import tasks.AppLoader;
import tasks.AppSaver;
import tasks.BulkSaver;
import tasks.DateSorter;
import tasks.NameSorter;
import tasks.SettingsRefresher;

import java.util.ArrayList;

/**
 * Main {@link IntentService} of the application that runs all of the main tasks in background.
 */
public class MainIntentService extends IntentService {

    /** Action intent for bulk saving apps */
    private static final String ACTION_BULK_SAVE =
            "ca.lanrotra.carlo.apkdownloader.logic.MainIntentService.ACTION_BULK_SAVE";
    /** Action intent for loading apps */
    private static final String ACTION_LOAD =
            "ca.lanrotra.carlo.apkdownloader.logic.MainIntentService.ACTION_LOAD";
    /** Action intent for reloading the settings */
    private static final String ACTION_RELOAD_SETTINGS =
            "ca.lanrotra.carlo.apkdownloader.logic.MainIntentService.ACTION_RELOAD_SETTINGS";
    /** Action intent for saving an app */
    private static final String ACTION_SAVE =
            "ca.lanrotra.carlo.apkdownloader.logic.MainIntentService.ACTION_SAVE";
    /** Action intent for sorting apps by install date */
    private static final String ACTION_SORT_BY_INSTALL_DATE =
            "ca.lanrotra.carlo.apkdownloader.logic.MainIntentService.ACTION_SORT_BY_INSTALL_DATE";
    /** Action intent for sorting apps by name */
    private static final String ACTION_SORT_BY_NAME =
            "ca.lanrotra.carlo.apkdownloader.logic.MainIntentService.ACTION_SORT_BY_NAME";

    /** Extra key for a list of package names */
    private static final String EXTRA_PACKAGE_NAMES =
            "ca.lanrotra.carlo.apkdownloader.logic.MainIntentService.EXTRA_PACKAGE_NAMES";
    /** Extra key for a package name String */
    private static final String EXTRA_PACKAGE_NAME =
            "ca.lanrotra.carlo.apkdownloader.logic.MainIntentService.EXTRA_PACKAGE_NAME";

    /**
     * appStore, packageSource and saveCoordinator are assigned in onCreate, which runs before any
     * intent is handled, so the handlers use them without null checks. One set lives for each
     * service instance.
     */
    private AppStore appStore;
    /**
     * Task objects are created once per service instance and reused for every intent it handles.
     */
    private final AppLoader appLoader = new AppLoader();
    private final BulkSaver bulkSaver = new BulkSaver();
    private final AppSaver appSaver = new AppSaver();
    private final SettingsRefresher settingsRefresher = new SettingsRefresher();
    private final DateSorter dateSorter = new DateSorter();
    private final NameSorter nameSorter = new NameSorter();
    private SaveCoordinator saveCoordinator;
    private PackageSource packageSource;

    /**
     * Default constructor.
     */
    public MainIntentService() {
        // The name passed to IntentService names the worker thread that runs onHandleIntent.
        super("MainIntentService");
    }

    /**
     * Handles a bulk save request.
     *
     * @param intent          the intent to get the package names from
     * @param saveCoordinator the object to use for coordinating the saves
     */
    private void handleBulkSave(Intent intent, SaveCoordinator saveCoordinator) {
        // A bulk save with no extras or no package list is logged and dropped before any save
        // starts. An empty list is still passed on to bulkSaver.
        Bundle extras = intent.getExtras();

        if (extras == null) {
            Logger.error("Got bulk save intent with null extras");
            return;
        }

        Logger.debug("Received %d extras", extras.size());

        // The key must match the one written by startBulkSave.
        ArrayList<String> packageNames = extras.getStringArrayList(EXTRA_PACKAGE_NAMES);

        if (packageNames == null) {
            Logger.warn("No apps specified in bulk save");
            return;
        }

        bulkSaver.saveAll(this, saveCoordinator, packageNames);
    }

    /**
     * Handles a load request.
     *
     * @param appStore the store used for loading apps
     */
    private void handleLoad(AppStore appStore) {
        appLoader.load(this, appStore);
    }

    /**
     * Handles a settings reload request.
     */
    private void handleReloadSettings() {
        settingsRefresher.reload(this);
    }

    /**
     * Handles a save request for a single app.
     *
     * @param intent the intent to get an extra from
     */
    private void handleSave(Intent intent,
                            AppStore appStore,
                            PackageSource appSource,
                            SaveCoordinator saveCoordinator) {
        // A save with no extras is logged and dropped. The package name itself is read and passed
        // on as is.
        Bundle extras = intent.getExtras();

        if (extras == null) {
            Logger.error("Got null extras during save");
            return;
        }

        Logger.debug("Received %d extras", extras.size());

        // Get the package name of the app to save
        String packageName = extras.getString(EXTRA_PACKAGE_NAME);

        appSaver.save(
                this,
                appStore,
                saveCoordinator,
                appSource,
                packageName
        );
    }

    /**
     * Handles a request to sort apps by install date.
     */
    private void handleSortByInstallDate() {
        dateSorter.sortByInstallDate(this);
    }

    /**
     * Handles a request to sort apps by name.
     */
    private void handleSortByName() {
        nameSorter.sortByName(this);
    }

    /**
     * Convenience method to start the {@link MainIntentService} to handle a bulk save request.
     *
     * @param context      the context to use for starting the service
     * @param packageNames the list of package names to save
     */
    public static void startBulkSave(Context context, ArrayList<String> packageNames) {
        // Start the service
        Intent intent = new Intent(context, MainIntentService.class);

        // The action must equal one of the case labels in onHandleIntent, or the intent is ignored
        // after logging.
        intent.setAction(ACTION_BULK_SAVE);
        intent.putStringArrayListExtra(EXTRA_PACKAGE_NAMES, packageNames);

        // IntentService queues intents and handles them one at a time on a single worker thread,
        // in the order they were started.
        context.startService(intent);
    }

    /**
     * Convenience method to start the {@link MainIntentService} to handle a load request.
     *
     * @param context the context to use for starting the service
     */
    public static void startLoad(Context context) {
        // Start the service
        Intent intent = new Intent(context, MainIntentService.class);

        intent.setAction(ACTION_LOAD);

        context.startService(intent);
    }

    /**
     * Convenience method to start the {@link MainIntentService} to handle a settings reload
     * request.
     *
     * @param context the context to use for starting the service
     */
    public static void startReloadSettings(Context context) {
        // Start the service
        Intent intent = new Intent(context, MainIntentService.class);

        intent.setAction(ACTION_RELOAD_SETTINGS);

        context.startService(intent);
    }

    /**
     * Convenience method to start the {@link MainIntentService} to handle a save request for
     * a single app.
     *
     * @param context     the context to use for starting the service
     * @param packageName the name of the package to save
     */
    public static void startSave(Context context, String packageName) {
        // Start the service
        Intent intent = new Intent(context, MainIntentService.class);

        intent.setAction(ACTION_SAVE);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);

        context.startService(intent);
    }

    /**
     * Convenience method to start the {@link MainIntentService} to handle a request to sort apps
     * by install date.
     *
     * @param context the context to use for starting the service
     */
    public static void startSortByInstallDate(Context context) {
        // Start the service
        Intent intent = new Intent(context, MainIntentService.class);

        intent.setAction(ACTION_SORT_BY_INSTALL_DATE);

        context.startService(intent);
    }

    /**
     * Convenience method to start the {@link MainIntentService} to handle a request to sort apps
     * by name.
     *
     * @param context the context to use for starting the service
     */
    public static void startSortByName(Context context) {
        // Start the service
        Intent intent = new Intent(context, MainIntentService.class);

        intent.setAction(ACTION_SORT_BY_NAME);

        context.startService(intent);
    }

    /**
     * Runs on the main thread before the first onHandleIntent call.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Set up the objects that will be used
        appStore = new DefaultAppStore();
        packageSource = new DefaultPackageSource();
        DownloadStarter downloadStarter = new DownloadStarter();
        // The same appStore instance is shared by the prompter, the coordinator and the load and
        // save handlers, so they all see one store.
        DirectoryPrompter directoryPrompter = new DirectoryPrompter(appStore);

        saveCoordinator = new SaveCoordinator(
                appStore,
                packageSource,
                downloadStarter,
                directoryPrompter
        );
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and null actions are logged and ignored, so the switch below never sees a
        // null string.
        if (intent == null) {
            Logger.error("Received null intent");
            return;
        }

        String action = intent.getAction();

        if (action == null) {
            Logger.error("Received intent with null action");
            return;
        }

        Logger.debug("Handling action %s", action);

        // Handle the correct action with the intent
        switch (action) {
            // The action constants are compile-time constants, which is what lets them be used as
            // case labels in a String switch.
            case ACTION_BULK_SAVE:
                handleBulkSave(intent, saveCoordinator);
                break;
            case ACTION_LOAD:
                handleLoad(appStore);
                break;
            case ACTION_RELOAD_SETTINGS:
                handleReloadSettings();
                break;
            case ACTION_SAVE:
                handleSave(
                        intent,
                        appStore,
                        packageSource,
                        saveCoordinator
                );
                break;
            case ACTION_SORT_BY_INSTALL_DATE:
                handleSortByInstallDate();
                break;
            case ACTION_SORT_BY_NAME:
                handleSortByName();
                break;
            // Unknown actions fall through silently. "Finished handling" is still logged for them.
            default:
                // Do nothing
        }

        Logger.debug("Finished handling action %s", action);
    }
}
