package ca.lanrotra.carlo.apkdownloader.presentation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.logic.MainIntentService;
import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;
import ca.lanrotra.carlo.apkdownloader.save.SaveResult;
import ca.lanrotra.carlo.apkdownloader.ui.PackageAdapter;

import logging.Logger;

import selection.SelectionMode;

import stores.AppStore;
import stores.DefaultAppStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the background service's broadcasts and updates the main screen.
 */
public class UiBroadcastReceiver extends BroadcastReceiver {

    private static final String PREFIX = "ca.lanrotra.carlo.apkdownloader.ui.UserInterfaceBroadcastReceiver.";

    /** The apps are being loaded */
    public static final String ACTION_LOAD_STARTED = PREFIX + "ACTION_LOAD_STARTED";
    /** The apps are loaded into the store */
    public static final String ACTION_LOAD_FINISHED = PREFIX + "ACTION_LOAD_FINISHED";
    /** An app is being saved */
    public static final String ACTION_SAVE_STARTED = PREFIX + "ACTION_SAVE_STARTED";
    /** An app was saved, or failed to be: see the extras */
    public static final String ACTION_SAVE_FINISHED = PREFIX + "ACTION_SAVE_FINISHED";
    /** Several apps are being saved */
    public static final String ACTION_BULK_SAVE_STARTED = PREFIX + "ACTION_BULK_SAVE_STARTED";
    /** Several apps were saved: see the extras */
    public static final String ACTION_BULK_SAVE_FINISHED = PREFIX + "ACTION_BULK_SAVE_FINISHED";
    /** The stored apps changed order */
    public static final String ACTION_UPDATE_LIST = PREFIX + "ACTION_UPDATE_LIST";
    /** The settings were reloaded into the store */
    public static final String ACTION_RELOAD_SETTINGS = PREFIX + "ACTION_RELOAD_SETTINGS";

    /** Extra key for whether a save or every save of a bulk save succeeded */
    public static final String EXTRA_SUCCESS = PREFIX + "EXTRA_SUCCESS";
    /** Extra key for the file name of a saved app */
    public static final String EXTRA_FILE_NAME = PREFIX + "EXTRA_FILE_NAME";
    /** Extra key for the SaveResult of a save */
    public static final String EXTRA_SAVE_RESULT = PREFIX + "EXTRA_SAVE_RESULT";
    /** Extra key for the number of failed saves of a bulk save */
    public static final String EXTRA_FAILED_COUNT = PREFIX + "EXTRA_FAILED_COUNT";

    private final MainActivity activity;
    private final AppStore appStore = new DefaultAppStore();
    /**
     * The source list of the rows. It is refilled in place from the store, so the adapter's filter
     * always filters the latest order.
     */
    private final List<InstalledApp> apps = new ArrayList<>();
    private PackageAdapter adapter = null;

    /**
     * @param activity the main screen to update
     */
    public UiBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the progress bar and stops the list taking taps until the apps have loaded.
     *
     * @param context the context to use
     */
    public static void disableUi(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LOAD_STARTED));
    }

    /**
     * Shows or hides the progress bar.
     *
     * @param busy whether work is in progress
     */
    private void showProgress(boolean busy) {
        activity.progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    private void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Fills the list with the stored apps and lets it take taps.
     */
    private void onLoadFinished() {
        apps.clear();
        apps.addAll(appStore.getApps());

        adapter = new PackageAdapter(activity, apps);
        activity.appsListView.setAdapter(adapter);
        activity.appsListView.setOnItemClickListener(this::onItemClick);
        activity.appsListView.setOnItemLongClickListener(this::onItemLongClick);
        activity.appsListView.setEnabled(true);
        activity.searchController = new SearchController(adapter);

        showProgress(false);
    }

    /**
     * Saves the tapped app, or in selection mode toggles it.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InstalledApp app = adapter.getApp(position);
        SelectionMode selectionMode = activity.selectionModeRef == null ? null : activity.selectionModeRef.get();

        if (adapter.isSelectionMode() && selectionMode != null) {
            selectionMode.toggle(app);
        } else {
            MainIntentService.startSave(activity, app.getPackageInfo().packageName);
        }
    }

    /**
     * Starts selection mode, if it is not on, and toggles the pressed app.
     */
    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!adapter.isSelectionMode()) {
            SelectionMode selectionMode = new SelectionMode(activity, adapter);

            activity.selectionModeRef = new WeakReference<>(selectionMode);
            activity.startSupportActionMode(selectionMode);
        }

        SelectionMode selectionMode = activity.selectionModeRef.get();
        if (selectionMode != null) {
            selectionMode.toggle(adapter.getApp(position));
        }
        return true;
    }

    private void onSaveFinished(Intent intent) {
        showProgress(false);

        if (intent.getBooleanExtra(EXTRA_SUCCESS, false)) {
            String text = activity.getString(R.string.saved_to_downloads);
            toast(String.format(text, intent.getStringExtra(EXTRA_FILE_NAME)));
        } else if (intent.getSerializableExtra(EXTRA_SAVE_RESULT) == SaveResult.COPYRIGHT) {
            toast(activity.getString(R.string.download_failed_copyright));
        } else {
            toast(activity.getString(R.string.download_failed));
        }
    }

    private void onBulkSaveFinished(Intent intent) {
        showProgress(false);

        if (intent.getBooleanExtra(EXTRA_SUCCESS, false)) {
            toast(activity.getString(R.string.successful_bulk));
        } else {
            String text = activity.getString(R.string.downloads_failed);
            toast(String.format(text, intent.getIntExtra(EXTRA_FAILED_COUNT, 0)));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        Logger.debug("UI received %s", action);

        switch (action) {
            case ACTION_LOAD_STARTED:
                showProgress(true);
                activity.appsListView.setEnabled(false);
                break;
            case ACTION_LOAD_FINISHED:
                onLoadFinished();
                break;
            case ACTION_SAVE_STARTED:
            case ACTION_BULK_SAVE_STARTED:
                showProgress(true);
                break;
            case ACTION_SAVE_FINISHED:
                onSaveFinished(intent);
                break;
            case ACTION_BULK_SAVE_FINISHED:
                onBulkSaveFinished(intent);
                break;
            case ACTION_UPDATE_LIST:
                // Refill the source list, then show it through the current search
                apps.clear();
                apps.addAll(appStore.getApps());
                activity.searchController.update();
                break;
            default:
                // The settings live in the store; nothing on screen shows them
        }
    }
}
