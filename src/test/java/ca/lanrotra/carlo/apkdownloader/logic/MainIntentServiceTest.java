/*
 * Drives MainIntentService through its static start methods and checks the broadcasts it sends.
 * The @Before step installs the apps and registers a local receiver that records every
 * save-finished and bulk-save-finished intent in heard. Each test stores a download location and
 * queues a settings reload through useLocation, queues a save, then calls runServices to handle
 * the queued intents synchronously so heard is filled before the asserts. Broadcasts of other
 * actions pass the filter by and are never recorded.
 */
package ca.lanrotra.carlo.apkdownloader.logic;

import static ca.lanrotra.carlo.apkdownloader.Host.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.content.LocalBroadcastManager;

import ca.lanrotra.carlo.apkdownloader.Host;
import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.presentation.SettingsActivity;
import ca.lanrotra.carlo.apkdownloader.presentation.UiBroadcastReceiver;
import ca.lanrotra.carlo.apkdownloader.save.SaveResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import documents.StorageDocumentsProvider;

import preferences.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainIntentServiceTest {

    /**
     * Finished broadcasts in arrival order; each test reads index 0, the first one.
     */
    private final List<Intent> heard = new ArrayList<>();
    private Application application;

    @Before
    public void listen() throws Exception {
        application = RuntimeEnvironment.getApplication();
        Host.installApps();
        IntentFilter filter = new IntentFilter(UiBroadcastReceiver.ACTION_SAVE_FINISHED);
        filter.addAction(UiBroadcastReceiver.ACTION_BULK_SAVE_FINISHED);
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
    }

    /**
     * Writing the preference alone does not reach the service; startReloadSettings queues a reload
     * intent ahead of the save queued after it.
     */
    private void useLocation(Uri tree) {
        new PreferenceHelper().setString(application, R.string.pref_download_location_key, tree.toString());
        MainIntentService.startReloadSettings(application);
    }

    @Test
    public void bulkSaveCountsUnknownPackageAsFailed() {
        useLocation(Host.pickFolder("Download"));
        MainIntentService.startBulkSave(application,
                new ArrayList<>(Arrays.asList("com.example.camera", "com.example.gone", "com.example.zip")));
        runServices();

        Intent finished = heard.get(0);
        // The default is true, so a missing extra would fail this assert instead of passing.
        assertFalse(finished.getBooleanExtra(UiBroadcastReceiver.EXTRA_SUCCESS, true));
        // One failure out of three; the two installed packages are still written to the folder.
        assertEquals(1, finished.getIntExtra(UiBroadcastReceiver.EXTRA_FAILED_COUNT, 0));
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(new File(folder, "Camera.apk").exists());
        assertTrue(new File(folder, "archiver.apk").exists());
    }

    @Test
    public void saveToUnwritableLocationPromptsForOneAndFails() {
        // This registers the provider and creates Download, but the location below names a folder
        // that is never created.
        Host.pickFolder("Download");
        useLocation(DocumentsContract.buildTreeDocumentUri(StorageDocumentsProvider.AUTHORITY, "Missing"));
        MainIntentService.startSave(application, "com.example.camera");
        runServices();

        Intent finished = heard.get(0);
        assertFalse(finished.getBooleanExtra(UiBroadcastReceiver.EXTRA_SUCCESS, true));
        // A failed single save still reports the file name it would have written, the label plus
        // ".apk".
        assertEquals(SaveResult.FAILED, finished.getSerializableExtra(UiBroadcastReceiver.EXTRA_SAVE_RESULT));
        assertEquals("Camera.apk", finished.getStringExtra(UiBroadcastReceiver.EXTRA_FILE_NAME));
        // The failed save also opens SettingsActivity, passing the location key as its action
        // extra.
        Intent settings = shadowOf(application).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(application.getString(R.string.pref_download_location_key),
                settings.getStringExtra("ca.lanrotra.carlo.apkdownloader.ui.SettingsActivity.EXTRA_ACTION"));
    }
}
