/*
 * Copies an installed package's APK file and its OBB folder into a target directory, and clears
 * earlier output; each method reports an IOException as false instead of throwing it.
 */
package ca.lanrotra.carlo.apkdownloader.save;

import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Copies APK and OBB files from the installed package into the downloads
 * folder, and deletes previously saved files or directories.
 */
class FileCopier {

    static boolean copyObb(PackageInfo packageInfo, File dir) {
        // The source is the package's folder under Android/obb on external storage; the same
        // relative path is rebuilt inside dir, e.g. dir/Android/obb/com.example.game.
        File obbFile = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageInfo.packageName);
        File todir = new File(dir, "Android/obb/" + packageInfo.packageName + "/");

        try {
            FileUtils.copyDirectory(obbFile, todir);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static boolean copyApk(PackageInfo packageInfo, String fileName, File dir) {
        // sourceDir is the path of the installed APK, which is copied under the caller's file
        // name.
        String appPath = packageInfo.applicationInfo.sourceDir;
        File fromFile = new File(appPath);
        File toFile = new File(dir, fileName);

        try {
            FileUtils.copyFile(fromFile, toFile);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static boolean deleteRecursively(File target) {
        // A missing target counts as deleted, so callers can go on to create it afresh.
        if (!target.exists()) {
            return true;
        }

        // Directories need the recursive delete, because File.delete removes only a file or an
        // empty directory.
        if (target.isDirectory()) {
            try {
                FileUtils.deleteDirectory(target);
                return true;
            } catch (IOException e) {
                return false;
            }
        } else {
            return target.delete();
        }
    }

}
