/*
 * Saves a batch of installed apps, named by package, on a background thread and announces the
 * start and the end through broadcasts. onPreExecute sends the start action. doInBackground runs
 * saveAll, which stores the failure count in a field. onPostExecute then copies that field into
 * the finish broadcast, so saveAll must run before broadcastResult.
 */
package ca.lanrotra.carlo.apkdownloader.save;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class BulkSaveTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Held weakly so the task does not keep the context alive, which is why every use checks it
     * for null.
     */
    private final WeakReference<Context> contextRef;
    private int failedCount;

    public BulkSaveTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    protected Boolean saveAll(String... args) {

        Context context = contextRef.get();
        // With the context gone nothing is saved, failedCount stays 0 and the result is false.
        if (context == null) {
            return false;
        }

        failedCount = ApkSaver.countFailures(context, args);

        // For example, three names with one failing give failedCount 1 and false; null args give 0
        // failures and true.
        return failedCount == 0;
    }

    protected void broadcastResult(Boolean result) {
        Intent intent = new Intent();
        intent.setAction("ACTION_BULK_SAVE_FINISH");
        intent.putExtra("EXTRA_RESULT_STATUS", result);
        intent.putExtra("EXTRA_RESULT_NUMBER_OF_FAILED_DOWNLOADS", failedCount);

        Context context = contextRef.get();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return saveAll(strings);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        broadcastResult(result);
    }

    @Override
    protected void onPreExecute() {
        Intent intent = new Intent();
        intent.setAction("ACTION_BULK_SAVE_START");

        Context context = contextRef.get();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
