package tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ca.lanrotra.carlo.apkdownloader.presentation.UiBroadcastReceiver;
import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;
import ca.lanrotra.carlo.apkdownloader.ui.MainActivity;

import stores.AppStore;
import stores.DefaultAppStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sorts the loaded apps by install date.
 */
public class DateSorter {

    /**
     * Sorts the stored apps, newest install first, then tells the UI to update its list.
     *
     * @param context the context to use
     */
    public void sortByInstallDate(Context context) {
        AppStore appStore = new DefaultAppStore();

        List<InstalledApp> apps = new ArrayList<>(appStore.getApps());
        Collections.sort(apps, MainActivity::compareByInstallTime);
        appStore.setApps(apps);

        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(UiBroadcastReceiver.ACTION_UPDATE_LIST));
    }
}
