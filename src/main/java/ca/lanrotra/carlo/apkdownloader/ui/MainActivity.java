/*
 * Hosts the installed-apps screen and owns the state its helpers share: the progress bar, app
 * list, list view, adapter and current action mode are package-visible fields that the receivers
 * read and replace. On creation it sets up the toolbar and ad banner, asks for storage write
 * permission, registers one receiver per group of broadcast actions and starts loading apps. The
 * loading receiver later builds the adapter. Menu items sort the shared list or open the about
 * screen, and the search view feeds the adapter's filter; receivers are unregistered on destroy.
 */
package ca.lanrotra.carlo.apkdownloader.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.presentation.AboutActivity;
import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;
import ca.lanrotra.carlo.apkdownloader.save.LoadAppsTask;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity
{

    ProgressBar progressBar;
    List<InstalledApp> apps = new ArrayList<>();
    ListView appsListView;
    PackageAdapter adapter;
    WeakReference<ActionMode> actionMode; // for Contextual Action Bar

    /**
     * Kept so that LoadingReceiver can take the loaded apps from it when the finish broadcast
     * arrives.
     */
    LoadAppsTask loadTask;

    private UpdateListReceiver updateReceiver;
    private LoadingReceiver loadingReceiver;
    private SavingReceiver savingReceiver;
    private BulkSaveReceiver bulkReceiver;


    /**
     * Sorts newest install first. For first-install times A=200 and B=100 it returns -1, putting A
     * ahead; equal times return 0, so the stable Collections.sort keeps their order.
     */
    public static int compareByInstallTime(InstalledApp appA, InstalledApp appB) {
        long timeA = appA.getPackageInfo().firstInstallTime;
        long timeB = appB.getPackageInfo().firstInstallTime;
        if (timeB < timeA) {
            return -1;
        } else if (timeB == timeA) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * One filter holds every given action, so a receiver gets all of them through a single
     * registration, which onDestroy pairs with one unregisterReceiver call.
     */
    private void registerActions(BroadcastReceiver receiver, String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        registerReceiver(receiver, filter);
    }


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initAds();

        // The views are looked up before the receivers are registered, since every receiver
        // touches the progress bar and the loading receiver also uses the list view.
        appsListView = findViewById(R.id.appsListView);
        progressBar = findViewById(R.id.indeterminateBar);

        // Request permissions
        requestStoragePermission();

        // IntentFilter
        registerReceivers();

        // load apps
        loadTask = new LoadAppsTask(this);
        // Started only after the receivers are registered, so any loading broadcast it triggers
        // has a listener.
        loadTask.execute();
    }

    private void registerReceivers() {
        updateReceiver = new UpdateListReceiver(this);
        // Each receiver's action strings must match the ones its onReceive compares against.
        registerActions(updateReceiver, new String[]{"ACTION_UPDATE_LIST"});

        loadingReceiver = new LoadingReceiver(this);
        registerActions(loadingReceiver, new String[]{"ACTION_LOADING_START", "ACTION_LOADING_FINISH"});

        savingReceiver = new SavingReceiver(this);
        registerActions(savingReceiver, new String[]{"ACTION_SAVING_START", "ACTION_SAVING_FINISH"});

        bulkReceiver = new BulkSaveReceiver(this);
        registerActions(bulkReceiver, new String[]{"ACTION_BULK_SAVE_START", "ACTION_BULK_SAVE_FINISH"});
    }

    private void requestStoragePermission() {
        // Asks only when write access is not already granted. The request code 1 is not checked in
        // the result callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the four receivers from registerReceivers; the two lists must stay in step,
        // since each one unregistered here must have been registered.
        unregisterReceiver(loadingReceiver);
        unregisterReceiver(savingReceiver);
        unregisterReceiver(updateReceiver);
        unregisterReceiver(bulkReceiver);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The adapter is null until apps have loaded; once it exists, back during selection mode
        // also drops the selection.
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            adapter.clearSelection();
        }
    }

    private boolean showAbout(MenuItem menuItem) {
        startActivity(new Intent(this, AboutActivity.class));
        return false; // don't consume
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, as from an interrupted request, counts as denied. A denial
        // shows a toast and asks again, unless "never ask again" was ticked, which denies each
        // request at once.
        if (isDenied(grantResults)) {
            Toast.makeText(this, R.string.please_grant, Toast.LENGTH_LONG).show();
            if (grantResults.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestStoragePermission();
            }
        }
    }

    private boolean isDenied(int[] grantResults) {
        // Only the first result is read, since a single permission is requested.
        return grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Orders labels alphabetically while ignoring case, so "camera" comes before "Clock".
     */
    public static int compareByName(InstalledApp a, InstalledApp b) {
        return a.getLabel().compareToIgnoreCase(b.getLabel());
    }

    /**
     * Sorts the shared list in place and points the adapter, once apps have loaded, back at it,
     * which also replaces any filtered list being shown.
     */
    private boolean sortByDate(MenuItem menuItem) {
        Collections.sort(apps, MainActivity::compareByInstallTime);
        if (adapter != null) {
            adapter.setApps(apps);
            adapter.notifyDataSetChanged();
        }
        return false; // not consuming
    }

    private boolean sortByName(MenuItem menuItem) {
        // Same steps as sortByDate, but ordered by label.
        Collections.sort(apps, MainActivity::compareByName);
        if (adapter != null) {
            adapter.setApps(apps);
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    private void initAds() {
        MobileAds.initialize(
                this,
                "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_action_bar, menu);

        // The search item's action view is expected to be an AppCompat SearchView; the cast fails
        // otherwise.
        final SearchView searchView = (SearchView) menu.findItem(R.id.searchItem).getActionView();
        searchView.setOnQueryTextListener(new SearchQueryListener());

        // Each handler returns false, so the click is not consumed here and still passes on to
        // normal menu handling.
        menu.findItem(R.id.sortByNameItem).setOnMenuItemClickListener(this::sortByName);
        menu.findItem(R.id.sortByDateItem).setOnMenuItemClickListener(this::sortByDate);
        menu.findItem(R.id.aboutItem).setOnMenuItemClickListener(this::showAbout);


        return true;
    }


    private class SearchQueryListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String s)  {
            // Submitting does nothing extra, because the list is already filtered as each
            // character is typed.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (s == null)
                return false;
            // Before apps load there is no adapter, so typed text is not applied.
            if (adapter == null)
                return false;
            // Filtering runs off the UI thread and later publishes into the adapter; an empty
            // query brings back the full list.
            adapter.getFilter().filter(s);
            return true;
        }


    }
}
