package tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;

import ca.lanrotra.carlo.apkdownloader.presentation.UiBroadcastReceiver;
import ca.lanrotra.carlo.apkdownloader.save.SaveResult;

import logging.Logger;

import saving.SaveCoordinator;

import sources.PackageSource;

import stores.AppStore;

/**
 * Saves the APK of one app and tells the UI when the save starts and finishes.
 */
public class AppSaver {

    /**
     * Saves the APK of one app.
     *
     * @param context         the context to use
     * @param appStore        the store of the loaded apps
     * @param saveCoordinator the object that saves the app
     * @param packageSource   the source of the package's info
     * @param packageName     the name of the package to save
     */
    public void save(Context context,
                     AppStore appStore,
                     SaveCoordinator saveCoordinator,
                     PackageSource packageSource,
                     String packageName) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        broadcastManager.sendBroadcast(new Intent(UiBroadcastReceiver.ACTION_SAVE_STARTED));

        SaveResult result = saveCoordinator.save(context, packageName);
        PackageInfo packageInfo = packageSource.getPackageInfo(context, packageName);

        Logger.debug("Saving %s gave %s", packageName, result);

        Intent finished = new Intent(UiBroadcastReceiver.ACTION_SAVE_FINISHED);
        finished.putExtra(UiBroadcastReceiver.EXTRA_SUCCESS, result == SaveResult.SUCCESS);
        finished.putExtra(UiBroadcastReceiver.EXTRA_SAVE_RESULT, result);
        if (packageInfo != null) {
            finished.putExtra(UiBroadcastReceiver.EXTRA_FILE_NAME,
                    saveCoordinator.getFileName(context, packageInfo));
        }

        broadcastManager.sendBroadcast(finished);
    }
}
