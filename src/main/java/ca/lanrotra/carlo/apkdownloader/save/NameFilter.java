package ca.lanrotra.carlo.apkdownloader.save;

import android.content.pm.PackageInfo;

/**
 * Filters out APKs whose name or package name matches a blocked keyword
 * (copyright concerns).
 */
public class NameFilter {

    public static boolean matchesBlockedName(PackageInfo packageInfo, String fileName) {
        String[] blocked = {"pornhub", "tube8", "youporn", "redtube", "fingersoft"};

        for (String name : blocked) {
            // Case-insensitive substring match on both the label-based file name and the package
            // name. Any single hit blocks the save.
            if (fileName.toLowerCase().contains(name) || packageInfo.packageName.toLowerCase().contains(name)) {
                return true;
            }
        }
        return false;
    }
}
