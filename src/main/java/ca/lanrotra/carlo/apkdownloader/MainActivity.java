/*
 * Lists installed apps and saves a chosen app's package through background tasks, with a banner ad
 * loaded at start-up. onCreate binds the views, asks for storage permission, registers the
 * receivers and then runs LoadAppsTask. When loading finishes, the task's list becomes apps, is
 * sorted newest first and is wrapped in a PackageAdapter. A row click starts SaveApkTask for that
 * app's package name. The search box filters the adapter, and the sort items reorder apps and hand
 * it back to the adapter. UpdateReceiver copies the adapter's list back into apps, so apps and
 * appListAdapter are shared by the menu handlers and all three receivers.
 */
package ca.lanrotra.carlo.apkdownloader;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;
import ca.lanrotra.carlo.apkdownloader.save.LoadAppsTask;
import ca.lanrotra.carlo.apkdownloader.save.SaveApkTask;
import ca.lanrotra.carlo.apkdownloader.ui.PackageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen that lists the apps loaded by LoadAppsTask and reacts to the task broadcasts through three
 * receivers. These receivers are registered in onCreate and unregistered in onDestroy.
 */
public class MainActivity extends AppCompatActivity {

    private ListView appsListView;
    private PackageAdapter appListAdapter;
    private Toolbar toolbar;
    private ProgressBar progressBar;

    /**
     * The list the sort methods reorder in place. It is replaced by the task's list when loading
     * finishes and by the adapter's list on ACTION_UPDATE_LIST.
     */
    private List<InstalledApp> apps;

    /**
     * Kept so populateList can read the apps this task loaded.
     */
    private LoadAppsTask appListTask;

    private UpdateReceiver updateReceiver;
    private LoadingReceiver loadingReceiver;
    private SavingReceiver savingReceiver;

    /**
     * Passed with the storage request so the result callback can be matched to it.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        bindViews();
        setupToolbar();
        requestStoragePermission();
        // Receivers are registered before the task is executed, so the loading and saving handlers
        // are in place before the work begins.
        registerAllReceivers();
        startLoadingApps();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.searchItem));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // No adapter exists until loading has finished, so typing before then filters
                // nothing and reports the query as unhandled.
                if (newText == null) {
                    return false;
                } else if (appListAdapter == null) {
                    return false;
                }

                // Filtering acts on the adapter's rows only; apps is left as it is here.
                appListAdapter.getFilter().filter(newText);
                return true;
            }
        });

        menu.findItem(R.id.sortByNameItem).setOnMenuItemClickListener(
                (MenuItem menuItem) -> {
                    // apps is sorted in place even before loading ends. Returning false leaves the
                    // click unconsumed, so the menu's normal item handling still runs.
                    sortAppsByName();
                    if (appListAdapter != null) {
                        appListAdapter.setApps(apps);
                        appListAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
        );

        menu.findItem(R.id.sortByDateItem).setOnMenuItemClickListener(
                (MenuItem menuItem) -> {
                    // Same steps as sorting by name, with newest installs first.
                    sortAppsByDate();
                    if (appListAdapter != null) {
                        appListAdapter.setApps(apps);
                        appListAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
        );

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAllReceivers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only one request code is ever used, so requestCode is not checked. A denial shows a
        // toast and asks again, unless "never ask again" was ticked, which denies each request at
        // once.
        if(isPermissionDenied(grantResults)) {
            Toast.makeText(this, R.string.please_grant, Toast.LENGTH_LONG).show();
            if (grantResults.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestStoragePermission();
            }
        }
    }

    private boolean isPermissionDenied(int[] grantResults) {
        // An empty result array counts as a denial. Only the first entry is checked, since each
        // request asks for the one storage permission.
        return grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED;
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        appsListView = findViewById(R.id.appsListView);
        progressBar = findViewById(R.id.indeterminateBar);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // Disables the list's scrolling cache; it has no link to the toolbar.
        appsListView.setScrollingCacheEnabled(false);
    }

    private void startLoadingApps() {
        // apps starts as this fresh list. populateList later swaps in the task's own list.
        apps = new ArrayList<>();

        appListTask = new LoadAppsTask(this);
        appListTask.execute();
    }

    private void requestStoragePermission() {
        // No dialog is shown, and so no result callback arrives, when the permission is already
        // granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    EXTERNAL_STORAGE_PERMISSION_REQUEST);
        }
    }

    private void sortAppsByName() {
        Collections.sort(apps, (InstalledApp app1, InstalledApp app2) -> {
            // Labels compare without regard to case, so "apple" sorts before "Banana".
            return app1.getLabel().compareToIgnoreCase(app2.getLabel());
        });
    }

    // Most recently installed apps first
    private void sortAppsByDate() {
        Collections.sort(apps, (InstalledApp app1, InstalledApp app2) -> {
            long installTime1 = app1.getPackageInfo().firstInstallTime;
            long installTime2 = app2.getPackageInfo().firstInstallTime;

            // The two times are compared rather than subtracted, because a long difference can
            // overflow an int return value. For times 200 and 100, the app installed at 200 gets
            // -1 and goes first.
            if(installTime2 < installTime1) {
                return -1;
            } else if (installTime2 == installTime1) {
                return 0;
            } else {
                return 1;
            }
        });
    }

    /**
     * Builds one filter with every action and registers the receiver once for all of them.
     */
    private void registerActions(BroadcastReceiver receiver, String[] actions) {
        IntentFilter filter = new IntentFilter();

        for(String action : actions) {
            filter.addAction(action);
        }

        registerReceiver(receiver, filter);
    }

    private void registerAllReceivers() {
        this.registerUpdateReceiver();
        this.registerLoadingReceiver();
        this.registerSavingReceiver();
    }

    private void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver();

        String[] actions = {
                "ACTION_UPDATE_LIST"
        };

        registerActions(updateReceiver, actions);
    }

    private void registerLoadingReceiver() {
        loadingReceiver = new LoadingReceiver();

        String[] actions = {
                "ACTION_LOADING_START",
                "ACTION_LOADING_FINISH"
        };

        registerActions(loadingReceiver, actions);
    }

    private void registerSavingReceiver() {
        savingReceiver = new SavingReceiver();

        String[] actions = {
                "ACTION_SAVING_START",
                "ACTION_SAVING_FINISH"
        };

        registerActions(savingReceiver, actions);
    }

    /**
     * Each receiver unregistered here was created and registered in onCreate.
     */
    private void unregisterAllReceivers() {
        unregisterReceiver(loadingReceiver);
        unregisterReceiver(savingReceiver);
        unregisterReceiver(updateReceiver);
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) {
                return;
            }

            // Other actions are ignored, though only this one is registered for this receiver.
            if(action.equals("ACTION_UPDATE_LIST")) {
                refreshList();
            }
        }

        private void refreshList() {
            // Redraws the rows first, then adopts the adapter's list as apps, so later sorts act
            // on the list the adapter holds.
            appListAdapter.notifyDataSetChanged();
            apps = appListAdapter.getApps();
        }
    }

    private class LoadingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) {
                return;
            } else if(action.equals("ACTION_LOADING_START")) {
                showLoading();
            } else if(action.equals("ACTION_LOADING_FINISH")) {
                onLoadingFinished(context);
            }
        }

        private void showLoading() {
            progressBar.setVisibility(View.VISIBLE);
        }

        private void onLoadingFinished(Context context) {
            // The list is filled only when the view was bound. The bar is hidden and the toast
            // shown either way.
            if(appsListView != null) {
                populateList(context);
            }

            progressBar.setVisibility(View.GONE);

            makeToast(context);
        }

        private void onAppClicked(Context context, AdapterView parent, View view, int position, long id) {
            // The position indexes the rows the adapter shows, which a search result changes
            // before ACTION_UPDATE_LIST hands that list back to apps.
            InstalledApp appInfo = appListAdapter.getApp(position);
            // The package name of the clicked app is passed to a new SaveApkTask, created and run
            // on each click.
            new SaveApkTask(context).execute(appInfo.getPackageInfo().packageName);
        }

        private void makeToast(Context context) {
            Toast.makeText(context, R.string.download_it, Toast.LENGTH_LONG).show();
        }

        private void populateList(Context context) {
            // A new adapter is built over the task's list on every finish broadcast, after it is
            // sorted newest first.
            apps = appListTask.getApps();

            sortAppsByDate();

            appListAdapter = new PackageAdapter(context, apps);
            appsListView.setAdapter(appListAdapter);
            // The listener keeps the receiver's context and hands it to each SaveApkTask it
            // starts.
            appsListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                onAppClicked(context, parent, view, position, id);
            });
        }
    }

    private class SavingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) {
                return;
            } else if(action.equals("ACTION_SAVING_START")) {
                // The same bar is used for loading and for saving.
                showSavingProgress();
            } else if(action.equals("ACTION_SAVING_FINISH")) {
                handleSavingFinished(context, intent);
            }
        }

        private void showSavingProgress() {
            progressBar.setVisibility(View.VISIBLE);
        }

        private void showDownloadFailed(Context context) {
            Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
        }

        private void handleSavingFinished(Context context, Intent intent) {
            // The bar is hidden before the extras check, so a finish broadcast without extras
            // still clears it but shows no toast.
            progressBar.setVisibility(View.GONE);

            Bundle extras = intent.getExtras();
            if(extras == null) {
                return;
            }

            // A missing key reads as false, which shows the failure toast.
            boolean success = extras.getBoolean("EXTRA_RESULT_STATUS");

            if(success) {
                showSavedToast(context, extras);
            } else {
                showDownloadFailed(context);
            }
        }

        private void showSavedToast(Context context, Bundle extras) {
            String apkFilename = extras.getString("EXTRA_APK_FILENAME");
            // The saved_to_downloads string is a format string filled with the file name. A
            // missing name prints as "null".
            String toastMessage = String.format(getString(R.string.saved_to_downloads), apkFilename);

            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
        }
    }
}
