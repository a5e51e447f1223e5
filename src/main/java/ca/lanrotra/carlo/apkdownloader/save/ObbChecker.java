/*
 * Tests whether a package has a folder under Android/obb on external storage; ApkSaver uses this
 * to choose between a lone APK copy and a folder holding the APK and the OBB.
 */
package ca.lanrotra.carlo.apkdownloader.save;

import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

/**
 * Determines whether an app's external storage folder (e.g. OBB) exists.
 */
class ObbChecker {

    static boolean hasObbFolder(PackageInfo packageInfo) {
        return folderExists(packageInfo, "obb");
    }

    private static boolean folderExists(PackageInfo packageInfo, String type) {
        // A null package is treated as having no folder.
        if (packageInfo == null) {
            return false;
        }

        File folder = new File(Environment.getExternalStorageDirectory(), "Android/" + type + "/" + packageInfo.packageName);
        return folder.exists();
    }
}
