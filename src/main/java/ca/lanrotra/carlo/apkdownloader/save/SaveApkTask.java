/*
 * Saves one app, named by the first argument, on a background thread and broadcasts the outcome.
 * saveApk fills three fields: the SaveResult, the output file name, and whether an OBB folder made
 * it a folder save. broadcastSaveResult copies those fields into the finish intent, so it depends
 * on saveApk having run first.
 */
package ca.lanrotra.carlo.apkdownloader.save;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import ca.lanrotra.carlo.appicon.PackageUtils;

import java.lang.ref.WeakReference;

public class SaveApkTask extends AsyncTask<String, Integer, Boolean> {

    private final WeakReference<Context> contextRef;
    private SaveResult result;
    private String fileName;
    private boolean multipart;

    public SaveApkTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    protected Boolean saveApk(String... args) {

        String packageName = args[0];
        Context context = contextRef.get();

        // On an early failure fileName stays null and multipart stays false, but result is still
        // set, so the broadcast has an ordinal to send.
        if (context == null) {
            result = SaveResult.FAILED;
            return false;
        }

        // Looked up here as well because fileName and multipart need the PackageInfo; a failed
        // lookup ends the save before saveApp runs.
        PackageInfo info = PackageUtils.getPackageInfo(context, packageName);
        if (info == null) {
            result = SaveResult.FAILED;
            return false;
        }

        result = ApkSaver.saveApp(context, packageName);
        // Built by the same rule as saveApp, so the reported name matches the saved file.
        fileName = ApkSaver.fileNameOf(context, info);
        // Follows the same test saveApp uses, telling receivers whether the output is a folder
        // holding the APK and OBB rather than a single APK file.
        multipart = ObbChecker.hasObbFolder(info);

        return result == SaveResult.SUCCESS;
    }

    protected void broadcastSaveResult(Boolean status) {
        Intent intent = new Intent();
        intent.setAction("ACTION_SAVING_FINISH");
        intent.putExtra("EXTRA_RESULT_STATUS", status);
        intent.putExtra("EXTRA_APK_FILENAME", fileName);
        intent.putExtra("EXTRA_WAS_MULTIPART", multipart);
        intent.putExtra("EXTRA_DOWNLOAD_RESULT", result.ordinal());

        Context context = contextRef.get();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }


    @Override
    protected Boolean doInBackground(String... packageNames) {
        return saveApk(packageNames);
    }

    @Override
    protected void onPostExecute(Boolean status) {
        broadcastSaveResult(status);
    }

    @Override
    protected void onPreExecute() {
        Intent intent = new Intent();
        intent.setAction("ACTION_SAVING_START");

        Context context = contextRef.get();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
