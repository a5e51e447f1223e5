package tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ca.lanrotra.carlo.apkdownloader.presentation.UiBroadcastReceiver;
import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;
import ca.lanrotra.carlo.apkdownloader.save.LoadAppsTask;
import ca.lanrotra.carlo.apkdownloader.ui.MainActivity;

import logging.Logger;

import stores.AppStore;

import java.util.Collections;
import java.util.List;

/**
 * Loads the installed apps into the store.
 */
public class AppLoader {

    /**
     * Loads the installed apps into the store, newest install first, then tells the UI.
     *
     * @param context  the context to use
     * @param appStore the store to fill
     */
    public void load(Context context, AppStore appStore) {
        LoadAppsTask loadAppsTask = new LoadAppsTask(context);
        loadAppsTask.loadApps();

        List<InstalledApp> apps = loadAppsTask.getApps();
        Collections.sort(apps, MainActivity::compareByInstallTime);
        appStore.setApps(apps);

        Logger.debug("Loaded %d apps", apps.size());

        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(UiBroadcastReceiver.ACTION_LOAD_FINISHED));
    }
}
