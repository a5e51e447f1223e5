package ca.lanrotra.carlo.appicon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * Returns null instead of throwing when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context ctx, String packageName) {
        try {
            return ctx.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppLabel(Context ctx, PackageInfo info) {

        // A null info, as getPackageInfo returns for a missing package, yields the fixed label
        // "Unknown".
        if (info == null) {
            return "Unknown";
        }
        return ctx.getPackageManager().getApplicationLabel(info.applicationInfo).toString();
    }
}
