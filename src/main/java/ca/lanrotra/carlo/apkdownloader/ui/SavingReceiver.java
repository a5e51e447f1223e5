package ca.lanrotra.carlo.apkdownloader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.save.SaveResult;

class SavingReceiver extends BroadcastReceiver {

    private MainActivity activity;

    public SavingReceiver(MainActivity activity) {
        this.activity = activity;
    }

    private void showProgress() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }


    private void showSaveFailed(Context context) {
        Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the opt-out first, then closes the dialog.
     */
    private void onDontShowAgain(Context context, DialogInterface dialog, int which) {
        disableMultipartDialog(context);
        dialog.cancel();
    }

    private void handleSaveResult(Context context, Intent intent) {
        // Hidden before the extras check, so even a finish broadcast without extras clears the
        // spinner.
        activity.progressBar.setVisibility(View.GONE);

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        boolean success = bundle.getBoolean("EXTRA_RESULT_STATUS");
        if (success) {
            // The dialog appears only for multipart saves while the opt-out flag is unset;
            // otherwise the plain toast is used.
            if (bundle.getBoolean("EXTRA_WAS_MULTIPART")
                    && !isMultipartDialogDisabled(context))
            {
                showMultipartDialog(context, bundle);
            } else {
                showSavedMessage(context, bundle);
            }
        } else { // success == false
            // The result travels as a SaveResult ordinal, so the sender must write it with
            // ordinal() for this comparison to hold.
            int result = bundle.getInt("EXTRA_DOWNLOAD_RESULT");
            if (result == SaveResult.COPYRIGHT.ordinal()) {
                showCopyrightError(context);
            } else {
                showSaveFailed(context);
            }
        }
    }

    private void showSavedMessage(Context context, Bundle bundle) {
        String apkFilename = bundle.getString("EXTRA_APK_FILENAME");
        // The file name fills the format placeholder in the saved-to-downloads text.
        Toast.makeText(context, String.format(activity.getString(R.string.saved_to_downloads), apkFilename), Toast.LENGTH_LONG).show();
    }

    private static void onDismiss(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void showCopyrightError(Context context) {
        Toast.makeText(context, R.string.download_failed_copyright, Toast.LENGTH_LONG).show();
    }

    private void showMultipartDialog(Context context, Bundle bundle) {
        // Built on the activity: a dialog needs its AppCompat theme and window.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        String message = activity.getString(R.string.multipart_explanation);

        dialogBuilder.setTitle(R.string.download_successful);
        dialogBuilder.setMessage(String.format(message, bundle.getString("EXTRA_APK_FILENAME")));
        // Back also closes the dialog, leaving the opt-out unset.
        dialogBuilder.setCancelable(true);
        dialogBuilder.setNegativeButton("Don't Show Again",
                (DialogInterface dialog, int which) -> onDontShowAgain(context,dialog, which) );
        dialogBuilder.setPositiveButton("OK",
                (DialogInterface dialog, int which) -> onDismiss(dialog, which));

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void disableMultipartDialog(Context context) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The same key is read with a false default in isMultipartDialogDisabled, so the dialog
        // keeps showing until this is written.
        prefs.putBoolean("com.example.apkdownloader.dontshowmultipart", true);
        // apply() writes to disk in the background but updates the in-memory value at once, so the
        // next read already sees it.
        prefs.apply();
    }

    private boolean isMultipartDialogDisabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("com.example.apkdownloader.dontshowmultipart", false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction == null) {
            return;
        }

        if (intentAction.equals("ACTION_SAVING_START")) { // about to start
            showProgress();
        } else if (intentAction.equals("ACTION_SAVING_FINISH")) { // task has finished
            handleSaveResult(context, intent);
        }
    }
}
