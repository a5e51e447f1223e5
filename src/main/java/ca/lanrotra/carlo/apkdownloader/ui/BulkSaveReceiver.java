/*
 * Turns the bulk-save broadcasts into UI feedback on the activity it was built with. A start
 * action shows the shared progress bar. A finish action hides it and reports the outcome in a
 * toast, and other actions are ignored.
 */
package ca.lanrotra.carlo.apkdownloader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import ca.lanrotra.carlo.apkdownloader.R;

class BulkSaveReceiver extends BroadcastReceiver {

    private MainActivity activity;

    public BulkSaveReceiver(MainActivity activity) {
        this.activity = activity;
    }

    private void showProgress() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    private void showBulkSuccess(Context context) {
        Toast.makeText(context, R.string.successful_bulk, Toast.LENGTH_LONG).show();
    }

    private void showBulkFailure(Context context, int failedDownloadCount) {
        String downloadFailText = activity.getString(R.string.downloads_failed);
        Toast.makeText(context, String.format(downloadFailText, failedDownloadCount), Toast.LENGTH_LONG).show();
    }

    private void handleBulkResult(Context context, Intent intent) {
        // Hidden before the extras are checked, so a finish broadcast without extras still clears
        // the spinner.
        activity.progressBar.setVisibility(View.GONE);
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // A missing status key reads as false, so that case is reported as a failure.
        boolean success = bundle.getBoolean("EXTRA_RESULT_STATUS");
        if (success) {
            showBulkSuccess(context);
        } else {
            // The count fills the format placeholder in the failure text, so a value of 3 gives a
            // message naming three failed downloads.
            int failedDownloadCount = bundle.getInt("EXTRA_RESULT_NUMBER_OF_FAILED_DOWNLOADS");
            showBulkFailure(context, failedDownloadCount);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction == null) {
            return;
        }

        if (intentAction.equals("ACTION_BULK_SAVE_START")) { // about to start
            showProgress();
        } else if (intentAction.equals("ACTION_BULK_SAVE_FINISH")) { // task has finished
            handleBulkResult(context, intent);
        }
    }
}
