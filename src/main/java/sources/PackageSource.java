package sources;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Looks up installed packages.
 */
public interface PackageSource {

    /**
     * @param context     the context to use
     * @param packageName the name of the package
     * @return the package's info, or null when it is not installed
     */
    PackageInfo getPackageInfo(Context context, String packageName);

    /**
     * @param context     the context to use
     * @param packageInfo the package's info
     * @return the label of the package's app
     */
    String getLabel(Context context, PackageInfo packageInfo);
}
