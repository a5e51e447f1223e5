/*
 * Checks MainActivity by polling instead of running services by hand: waitFor and runUntil each
 * poll up to 500 times until the list or toast they wait for appears. The first test follows one
 * path from loading through sorting and search to saving a tapped row. The second hands the
 * activity to Host's shared check of the storage permission prompt.
 */
package ca.lanrotra.carlo.apkdownloader;

import static ca.lanrotra.carlo.apkdownloader.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RootMainActivityTest {

    /**
     * Labels come from the adapter's items, not from row views, so rows that are not laid out
     * still count.
     */
    private static String[] rows(ListView list) {
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((InstalledApp) list.getAdapter().getItem(i)).getLabel();
        }
        return labels;
    }

    @Test
    public void loadsSortsSearchesAndSavesOnTap() throws Exception {
        Host.installApps();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.appsListView);
        waitFor(() -> list.getAdapter() != null);
        // Newest install first: Open Camera at 300, archiver at 200, Camera at 100, then the app
        // itself.
        assertArrayEquals(new String[]{"Open Camera", "archiver", "Camera", "APK Downloader"}, rows(list));

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.sortByNameItem, 0);
        // Name order ignores case, which puts lower-case "archiver" between "APK Downloader" and
        // "Camera".
        assertArrayEquals(new String[]{"APK Downloader", "archiver", "Camera", "Open Camera"}, rows(list));
        menu.performIdentifierAction(R.id.sortByDateItem, 0);
        assertArrayEquals(new String[]{"Open Camera", "archiver", "Camera", "APK Downloader"}, rows(list));

        ((SearchView) menu.findItem(R.id.searchItem).getActionView()).setQuery("cam", false);
        // runUntil stops as soon as two rows remain, leaving later main-looper tasks queued.
        Host.runUntil(() -> list.getAdapter().getCount() == 2);
        // Both labels contain "cam"; Camera, which starts with it, comes first.
        assertArrayEquals(new String[]{"Camera", "Open Camera"}, rows(list));

        ShadowToast.reset();
        list.performItemClick(null, 0, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // This path saves into the public Downloads directory, named after the label.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Camera.apk");
        // Host.install wrote the package name as the APK's bytes, so equal content shows the right
        // APK was copied.
        assertEquals("com.example.camera", new String(Files.readAllBytes(saved.toPath())));
        assertEquals("Saved Camera.apk to the download location", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStoragePermissionIsAskedAgainUnlessNeverAskAgain() {
        Host.assertDenialAsksAgainUnlessNeverAskAgain(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}
