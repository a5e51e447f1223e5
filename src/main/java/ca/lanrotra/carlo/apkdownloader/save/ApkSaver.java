package ca.lanrotra.carlo.apkdownloader.save;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import ca.lanrotra.carlo.appicon.PackageUtils;

import java.io.File;

/**
 * Handles the actual APK and OBB saving logic, with no Android Context
 * dependencies that are not passed explicitly.
 */
class ApkSaver {

    /** Saves every package name and returns the count that failed. */
    static int countFailures(Context ctx, String[] packageNames) {
        // A null list counts as zero failures.
        if (packageNames == null) {
            return 0;
        }
        int failed = 0;
        for (String packageName : packageNames) {
            if (saveApp(ctx, packageName) != SaveResult.SUCCESS) {
                failed++;
            }
        }
        return failed;
    }

    /**
     * The label, not the package name, names the output, so apps sharing a label write to the same
     * path. A separator in the label becomes '_', so the file stays in the downloads folder.
     */
    static String fileNameOf(Context ctx, PackageInfo packageInfo) {
        return PackageUtils.getAppLabel(ctx, packageInfo).replace(File.separatorChar, '_') + ".apk";
    }

    /**
     * Saves a single app APK and its OBB (if present).
     */
    static SaveResult saveApp(Context ctx, String packageName) {
        PackageInfo packageInfo = PackageUtils.getPackageInfo(ctx, packageName);
        if (packageInfo == null) {
            return SaveResult.FAILED;
        }

        String fileName = fileNameOf(ctx, packageInfo);

        if (NameFilter.matchesBlockedName(packageInfo, fileName)) {
            return SaveResult.COPYRIGHT;
        }

        try {
            File dir = getDownloadsDir(ctx);

            // Apps with an OBB folder are saved into a directory named after the APK file, holding
            // the APK and the OBB tree.
            if (ObbChecker.hasObbFolder(packageInfo)) {
                return saveToDirectory(packageInfo, fileName, dir);
            }

            boolean copied = FileCopier.copyApk(packageInfo, fileName, dir);

            if (copied) {
                return SaveResult.SUCCESS;
            } else {
                return SaveResult.FAILED;
            }
        } catch (Exception e) {
            return SaveResult.FAILED;
        }
    }

    private static SaveResult saveToDirectory(PackageInfo packageInfo, String fileName, File dir) {
        File finaldownpath = new File(dir, fileName);

        // A previous save at this path, file or folder, is removed first so mkdir below can
        // succeed.
        if (!FileCopier.deleteRecursively(finaldownpath)) {
            return SaveResult.FAILED;
        }

        if (!finaldownpath.mkdir()) {
            return SaveResult.FAILED;
        }

        // The APK goes inside the folder under the same name, e.g. Download/App.apk/App.apk.
        boolean apkCopied = FileCopier.copyApk(packageInfo, fileName, finaldownpath);
        if (!apkCopied) {
            return SaveResult.FAILED;
        }

        // The APK stays in place if the OBB copy fails, but the result is still FAILED.
        boolean obbCopied = FileCopier.copyObb(packageInfo, finaldownpath);

        if (obbCopied) {
            return SaveResult.SUCCESS;
        } else {
            return SaveResult.FAILED;
        }
    }

    private static File getDownloadsDir(Context ctx) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}
