/*
 * Implements PackageSource by handing each lookup straight to PackageUtils, passing the context
 * and arguments through unchanged.
 */
package sources;

import android.content.Context;
import android.content.pm.PackageInfo;

import ca.lanrotra.carlo.appicon.PackageUtils;

/**
 * {@link PackageSource} over the package manager.
 */
public class DefaultPackageSource implements PackageSource {

    @Override
    public PackageInfo getPackageInfo(Context context, String packageName) {
        // The result is returned as is; SaveCoordinator and AppSaver treat null as a package that
        // is not installed.
        return PackageUtils.getPackageInfo(context, packageName);
    }

    @Override
    public String getLabel(Context context, PackageInfo packageInfo) {
        return PackageUtils.getAppLabel(context, packageInfo);
    }
}
