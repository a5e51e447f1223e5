/*
 * Drives the app list through loading and selection, working directly on the activity's
 * package-visible fields. The start broadcast shows the progress bar. The finish broadcast copies
 * the loaded apps from the activity's load task into its shared list, then sorts them newest
 * install first, builds a PackageAdapter and wires the list's click handlers. A plain click saves
 * one app. A long click opens a contextual action bar that puts the adapter into selection mode;
 * after that, clicks toggle apps and the bar's download item saves all selected apps at once.
 */
package ca.lanrotra.carlo.apkdownloader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.save.BulkSaveTask;
import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;
import ca.lanrotra.carlo.apkdownloader.save.SaveApkTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

class LoadingReceiver extends BroadcastReceiver
{
    private MainActivity activity;

    public LoadingReceiver(MainActivity mainActivity) {
        activity = mainActivity;
    }

    private void showProgress() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    private void onAppsLoaded(Context context) {

        // The adapter is only built when the list view exists, but the progress bar is hidden and
        // the toast shown either way.
        if (activity.appsListView != null) {
            showAppList(context);
        }

        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(context, R.string.download_it, Toast.LENGTH_LONG).show();
    }


    private boolean onItemLongClick(Context context, AdapterView adapterView,
                                    View clickedView, int position, long longClickedId)
    {
        // display Action Bar
        activity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public void onDestroyActionMode(ActionMode actionModeItem) {
                // Closing the bar, whether by back, the done button or finish() after a download,
                // leaves selection mode and empties the selection.
                activity.adapter.setSelectionMode(false);
                activity.adapter.clearSelection();
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionModeItem, Menu menu) {
                activity.adapter.setSelectionMode(true);
                MenuInflater inflater = actionModeItem.getMenuInflater();
                inflater.inflate(R.menu.menu_contextual_action_bar, menu);
                // Kept as a weak reference so the activity does not hold a finished mode alive;
                // the subtitle code below reads it back.
                activity.actionMode = new WeakReference<>(actionModeItem);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionModeItem, Menu menuItem) {
                // Nothing in the menu changes after creation, so no refresh is reported.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionModeItem, MenuItem menuItem) {

                switch (menuItem.getItemId()) {

                    case R.id.downloadItem:
                        // get selected apps
                        ArrayList<InstalledApp> selectedApps = activity.adapter.getSelectedApps();
                        // Package names are collected in selection order, so two selected apps
                        // give a two-element array for the bulk task.
                        String[] packages = new String[selectedApps.size()];
                        for (int i = 0; i < selectedApps.size(); ++i) {
                            packages[i] = selectedApps.get(i).getPackageInfo().packageName;
                        }

                        // execute task
                        BulkSaveTask bulkSaveTask = new BulkSaveTask(context);
                        bulkSaveTask.execute(packages);

                        // close action bar.
                        actionModeItem.finish();
                        return true;
                }
                // Any other item is left unhandled here.
                return false;
            }

        });


        // get app
        InstalledApp app = activity.adapter.getApp(position);
        // The long-pressed row itself is toggled, so the count below already includes it, or
        // excludes it if it was already selected.
        activity.adapter.toggleSelection(app);

        // show number of selected apps
        String actionModeSubtitle = String.format(activity.getString(R.string.apps_selected), activity.adapter.getSelectedApps().size());
        // startSupportActionMode runs onCreateActionMode before it returns, which is what has set
        // this reference by now; the referent can still be cleared.
        ActionMode actionMode = activity.actionMode.get();
        if (actionMode != null) {
            actionMode.setSubtitle(actionModeSubtitle);
        }

        return true;    // consume event
    }


    private void showAppList(Context context) {
        // compareByInstallTime puts later installs first. Sorting in place also reorders the list
        // that the adapter's filter searches.
        Collections.sort(activity.apps, MainActivity::compareByInstallTime);

        activity.adapter = new PackageAdapter(context, activity.apps);
        activity.appsListView.setScrollingCacheEnabled(false);
        activity.appsListView.setAdapter(activity.adapter);

        activity.appsListView.setOnItemClickListener((AdapterView<?> adapterView, View clickedView, int position, long itemId) ->
        {
            onItemClick(context, adapterView, clickedView, position, itemId);
        });


        activity.appsListView.setOnItemLongClickListener(( AdapterView<?> adapterView,
                                                           View clickedView,
                                                           int position,
                                                           long itemId) ->
        {

            // The long-click handler's result is returned, so the event is consumed and no plain
            // click follows it.
            return onItemLongClick(context, adapterView, clickedView, position, itemId);
        });
    }


    private void onItemClick(Context context, AdapterView<?> adapterView, View originalView, int position, long itemId) {
        // get app
        InstalledApp app = activity.adapter.getApp(position);

        // are we in Selection Mode?
        if (activity.adapter.isSelectionMode()) {
            // In selection mode a click only toggles the app; nothing is saved until the bar's
            // download item is pressed.
            activity.adapter.toggleSelection(app);

            // show number of selected apps
            String actionModeSubtitle = String.format(activity.getString(R.string.apps_selected), activity.adapter.getSelectedApps().size());
            ActionMode actionMode = activity.actionMode.get();
            if (actionMode != null) {
                actionMode.setSubtitle(actionModeSubtitle);
            }
        } else {
            // single, regular item click.
            // execute task.
            String packageName = app.getPackageInfo().packageName;
            // Outside selection mode, each click starts its own save task for that one package.
            SaveApkTask saveApkTask = new SaveApkTask(context);
            saveApkTask.execute(packageName);
        }
    }


    private boolean isLoadingStart(String intentAction) {
        return intentAction.equals("ACTION_LOADING_START");
    }

    private boolean isLoadingFinish(String intentAction) {
        return intentAction.equals("ACTION_LOADING_FINISH");
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction == null) {
            return;
        }

        if (isLoadingStart(intentAction)) // about to start
        {
            showProgress();
        } else if (isLoadingFinish(intentAction)) // task has finished
        {
            // The load task is the one started in MainActivity.onCreate. Its list replaces the
            // activity's list before the adapter is built from it.
            activity.apps = activity.loadTask.getApps();
            onAppsLoaded(context);
        }
    }


}
