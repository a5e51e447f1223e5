package downloads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.provider.DocumentFile;

import ca.lanrotra.carlo.apkdownloader.save.SaveResult;

import logging.Logger;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the APK file of an installed package into the download location.
 */
public class DownloadStarter {

    /** MIME type of an APK file */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Copies the package's APK file into a new document of the download location.
     *
     * @param context     the context to use
     * @param packageInfo the package whose APK is copied
     * @param fileName    the name of the new document
     * @param location    the folder of the download location
     * @return SUCCESS once the whole file is written, else FAILED
     */
    public SaveResult start(Context context, PackageInfo packageInfo, String fileName, DocumentFile location) {
        DocumentFile document = location.createFile(APK_MIME_TYPE, fileName);

        if (document == null) {
            Logger.error("Couldn't create %s in the download location", fileName);
            return SaveResult.FAILED;
        }

        try (InputStream input = new FileInputStream(packageInfo.applicationInfo.sourceDir);
             OutputStream output = context.getContentResolver().openOutputStream(document.getUri())) {
            IOUtils.copy(input, output);
            return SaveResult.SUCCESS;
        } catch (IOException e) {
            Logger.error("Couldn't write %s: %s", fileName, e.getMessage());
            return SaveResult.FAILED;
        }
    }
}
