package tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ca.lanrotra.carlo.apkdownloader.presentation.UiBroadcastReceiver;
import ca.lanrotra.carlo.apkdownloader.save.SaveResult;

import logging.Logger;

import saving.SaveCoordinator;

import java.util.List;

/**
 * Saves the APKs of several apps and tells the UI when the saves start and finish.
 */
public class BulkSaver {

    /**
     * Saves the APKs of every package, one after the other.
     *
     * @param context         the context to use
     * @param saveCoordinator the object that saves each app
     * @param packageNames    the names of the packages to save
     */
    public void saveAll(Context context, SaveCoordinator saveCoordinator, List<String> packageNames) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        broadcastManager.sendBroadcast(new Intent(UiBroadcastReceiver.ACTION_BULK_SAVE_STARTED));

        int failed = 0;
        for (String packageName : packageNames) {
            if (saveCoordinator.save(context, packageName) != SaveResult.SUCCESS) {
                failed++;
            }
        }

        Logger.debug("Bulk save of %d apps, %d failed", packageNames.size(), failed);

        Intent finished = new Intent(UiBroadcastReceiver.ACTION_BULK_SAVE_FINISHED);
        finished.putExtra(UiBroadcastReceiver.EXTRA_SUCCESS, failed == 0);
        finished.putExtra(UiBroadcastReceiver.EXTRA_FAILED_COUNT, failed);

        broadcastManager.sendBroadcast(finished);
    }
}
