package ca.lanrotra.carlo.apkdownloader.save;

import android.content.pm.PackageInfo;

/**
 * A lightweight holder of a {@link PackageInfo} and its resolved label.
 */
public class InstalledApp {

    private final PackageInfo packageInfo;
    /**
     * The label is resolved once by the creator and stored, so reading it needs no PackageManager
     * call.
     */
    private final String label;

    public InstalledApp(PackageInfo packageInfo, String label) {
        this.packageInfo = packageInfo;
        this.label = label;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getLabel() {
        return label;
    }
}
