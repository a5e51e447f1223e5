package stores;

import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link AppStore} whose contents belong to the process, not to the instance: the service is
 * created anew for each batch of intents, and the UI reads what the service stored.
 */
public class DefaultAppStore implements AppStore {

    /** Replaced whole, never changed in place, so a reader's list stays as it got it */
    private static volatile List<InstalledApp> apps = Collections.emptyList();
    private static volatile String downloadLocation = "";

    @Override
    public List<InstalledApp> getApps() {
        return apps;
    }

    @Override
    public void setApps(List<InstalledApp> apps) {
        DefaultAppStore.apps = Collections.unmodifiableList(new ArrayList<>(apps));
    }

    @Override
    public String getDownloadLocation() {
        return downloadLocation;
    }

    @Override
    public void setDownloadLocation(String downloadLocation) {
        DefaultAppStore.downloadLocation = downloadLocation;
    }
}
