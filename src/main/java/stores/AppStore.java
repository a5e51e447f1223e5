package stores;

import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;

import java.util.List;

/**
 * Holds the loaded apps and the download location from the settings.
 */
public interface AppStore {

    /**
     * @return the loaded apps, in their current order; the list is not changed afterwards
     */
    List<InstalledApp> getApps();

    /**
     * @param apps the apps to hold, in their order
     */
    void setApps(List<InstalledApp> apps);

    /**
     * @return the download location as a document tree Uri string, or empty when none is set
     */
    String getDownloadLocation();

    /**
     * @param downloadLocation the download location as a document tree Uri string
     */
    void setDownloadLocation(String downloadLocation);
}
