package saving;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import ca.lanrotra.carlo.apkdownloader.save.NameFilter;
import ca.lanrotra.carlo.apkdownloader.save.SaveResult;

import downloads.DownloadStarter;

import logging.Logger;

import prompts.DirectoryPrompter;

import sources.PackageSource;

import stores.AppStore;

/**
 * Saves the APK of one package into the download location.
 */
public class SaveCoordinator {

    private final AppStore appStore;
    private final PackageSource packageSource;
    private final DownloadStarter downloadStarter;
    private final DirectoryPrompter directoryPrompter;

    public SaveCoordinator(AppStore appStore,
                           PackageSource packageSource,
                           DownloadStarter downloadStarter,
                           DirectoryPrompter directoryPrompter) {
        this.appStore = appStore;
        this.packageSource = packageSource;
        this.downloadStarter = downloadStarter;
        this.directoryPrompter = directoryPrompter;
    }

    /**
     * Returns the name that the package's APK is saved under: its label and ".apk".
     *
     * @param context     the context to use
     * @param packageInfo the package
     * @return the file name
     */
    public String getFileName(Context context, PackageInfo packageInfo) {
        return packageSource.getLabel(context, packageInfo) + ".apk";
    }

    /**
     * Saves the APK of a package. Without a writable download location the user is prompted for
     * one and the save fails.
     *
     * @param context     the context to use
     * @param packageName the name of the package to save
     * @return the result of the save
     */
    public SaveResult save(Context context, String packageName) {
        String downloadLocation = appStore.getDownloadLocation();
        DocumentFile location = downloadLocation.isEmpty()
                ? null
                : DocumentFile.fromTreeUri(context, Uri.parse(downloadLocation));

        if (location == null || !location.canWrite()) {
            directoryPrompter.prompt(context);
            return SaveResult.FAILED;
        }

        PackageInfo packageInfo = packageSource.getPackageInfo(context, packageName);

        if (packageInfo == null) {
            Logger.warn("Package %s is not installed", packageName);
            return SaveResult.FAILED;
        }

        String fileName = getFileName(context, packageInfo);

        if (NameFilter.matchesBlockedName(packageInfo, fileName)) {
            Logger.warn("Refusing to save %s", fileName);
            return SaveResult.COPYRIGHT;
        }

        return downloadStarter.start(context, packageInfo, fileName, location);
    }
}
