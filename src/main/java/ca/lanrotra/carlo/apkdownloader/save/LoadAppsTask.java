/*
 * Builds a list of every installed package, each paired with its display label, on a background
 * thread, with a broadcast before and after the work. The list lives in the apps field. It starts
 * empty, loadApps replaces it, and getApps reads it. The finish broadcast carries no data, so
 * receivers fetch the list through getApps once the task has finished.
 */
package ca.lanrotra.carlo.apkdownloader.save;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import ca.lanrotra.carlo.appicon.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoadAppsTask extends AsyncTask<String, Integer, Boolean> {

    private final WeakReference<Context> contextRef;
    /**
     * Not final because loadApps swaps in a new list instead of filling the one made in the
     * constructor.
     */
    private List<InstalledApp> apps;

    public LoadAppsTask(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.apps = new ArrayList<>();
    }

    public Boolean loadApps(String... args) {
        Context context = contextRef.get();
        // With no context the list stays empty and false is returned, yet onPostExecute still
        // sends the finish broadcast.
        if (context == null) {
            return false;
        }

        // With no flags each PackageInfo holds only the basic fields, which is enough to resolve
        // the label.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        // Sized to the package count because exactly one entry is added per package.
        apps = new ArrayList<>(packages.size());

        for (PackageInfo packageInfo : packages) {
            String label = PackageUtils.getAppLabel(context, packageInfo);
            apps.add(new InstalledApp(packageInfo, label));
        }

        return true;
    }

    public List<InstalledApp> getApps() {
        return apps;
    }

    protected void broadcastLoaded(Boolean result) {
        Intent intent = new Intent();
        intent.setAction("ACTION_LOADING_FINISH");

        Context context = contextRef.get();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return loadApps(strings);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        broadcastLoaded(result);
    }

    @Override
    protected void onPreExecute() {
        Intent intent = new Intent();
        intent.setAction("ACTION_LOADING_START");

        Context context = contextRef.get();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
