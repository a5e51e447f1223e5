package ca.lanrotra.carlo.apkdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;

import ca.lanrotra.carlo.apkdownloader.logic.MainIntentService;

import documents.StorageDocumentsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the start: installed packages with APK files, the storage
 * documents provider, the folder picker's answer, started services and the main looper.
 */
public final class Host {

    private Host() {
    }

    /** Installs a package whose APK file holds the bytes of its package name. */
    public static PackageInfo install(String packageName, String label, long firstInstallTime) throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        File apk = new File(application.getCacheDir(), packageName + ".apk");
        Files.write(apk.toPath(), packageName.getBytes());

        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.firstInstallTime = firstInstallTime;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.sourceDir = apk.getPath();
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(application.getPackageManager()).installPackage(packageInfo);
        return packageInfo;
    }

    /** Installs the apps most tests list: by date Open Camera, archiver, Camera (and the app itself). */
    public static void installApps() throws IOException {
        install("com.example.camera", "Camera", 100);
        install("com.example.opencamera", "Open Camera", 300);
        install("com.example.zip", "archiver", 200);
    }

    /** Registers the storage documents provider and returns the tree Uri of a new folder. */
    public static Uri pickFolder(String folder) {
        Robolectric.setupContentProvider(StorageDocumentsProvider.class, StorageDocumentsProvider.AUTHORITY);
        new File(Environment.getExternalStorageDirectory(), folder).mkdirs();
        return DocumentsContract.buildTreeDocumentUri(StorageDocumentsProvider.AUTHORITY, folder);
    }

    /** Runs each MainIntentService intent started so far, as Android would, and delivers broadcasts. */
    public static void runServices() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            if (MainIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(MainIntentService.class, intent).create().handleIntent().destroy();
            }
            idle();
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks one at a time until the condition holds, leaving later ones queued. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
    }

    /**
     * Checks that the storage permission an activity asked for is asked again after a denial, with
     * a toast, and not after a denial with "never ask again" ticked.
     */
    public static void assertDenialAsksAgainUnlessNeverAskAgain(Activity activity) {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (boolean neverAskAgain : new boolean[]{false, true}) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(storage, request.requestedPermissions);
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], !neverAskAgain);
            ShadowToast.reset();

            Intent denied = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, denied);

            assertEquals(activity.getString(R.string.please_grant), ShadowToast.getTextOfLatestToast());
            if (neverAskAgain) {
                assertSame(request, shadowOf(activity).getLastRequestedPermission());
            } else {
                assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
            }
        }
    }

    /** Idles the main looper until the condition holds, for work on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
