package ca.lanrotra.carlo.apkdownloader.save;

/**
 * The result of saving a single APK.
 */
public enum SaveResult {
    /** APK and OBB (if any) were copied successfully. */
    SUCCESS,
    /** The APK could not be saved. */
    FAILED,
    /** The APK was skipped because its name matched the blocked list. */
    COPYRIGHT
}
