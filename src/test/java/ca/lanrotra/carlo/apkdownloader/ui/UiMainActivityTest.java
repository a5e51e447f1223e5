package ca.lanrotra.carlo.apkdownloader.ui;

import static ca.lanrotra.carlo.apkdownloader.Host.install;
import static ca.lanrotra.carlo.apkdownloader.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.lanrotra.carlo.apkdownloader.Host;
import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.presentation.AboutActivity;
import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;
import ca.lanrotra.carlo.appicon.AppIconRequestHandler;

import com.squareup.picasso.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiMainActivityTest {

    private Application application;
    private MainActivity activity;

    @Before
    public void installApps() throws Exception {
        application = RuntimeEnvironment.getApplication();
        Host.installApps();
        shadowOf(application.getPackageManager()).setApplicationIcon("com.example.opencamera", new ColorDrawable(Color.RED));
    }

    private void launch() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.adapter != null);
    }

    private String[] rows() {
        String[] labels = new String[activity.adapter.getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.adapter.getApp(i).getLabel();
        }
        return labels;
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void tap(int position) throws InterruptedException {
        ShadowToast.reset();
        activity.appsListView.performItemClick(null, position, position);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null);
    }

    private static File downloads(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    @Test
    public void deniedStoragePermissionIsAskedAgainUnlessNeverAskAgain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.assertDenialAsksAgainUnlessNeverAskAgain(activity);
    }

    @Test
    public void loadsAppsNewestFirstWithLabelDateAndIcon() throws Exception {
        launch();
        assertArrayEquals(new String[]{"Open Camera", "archiver", "Camera", "APK Downloader"}, rows());
        assertEquals(activity.getString(R.string.download_it), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        View row = activity.adapter.getView(0, null, activity.appsListView);
        assertEquals("Open Camera", ((TextView) row.findViewById(R.id.labelTextView)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.installedTextView)).getText().toString().startsWith("Installed on: "));
        ImageView icon = row.findViewById(R.id.appIconImageView);
        waitFor(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void iconHandlerServesAppIconUrisAndNoIconForUnknownPackage() throws Exception {
        AppIconRequestHandler handler = new AppIconRequestHandler(application);
        Request known = new Request.Builder(AppIconRequestHandler.appIconUri("com.example.opencamera")).build();
        Request unknown = new Request.Builder(AppIconRequestHandler.appIconUri("com.example.gone")).build();

        assertTrue(handler.canHandleRequest(known));
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("http://example.com/a.png")).build()));
        assertNotNull(handler.load(known, 0).getBitmap());
        assertNull(handler.load(unknown, 0));
    }

    @Test
    public void sortsSearchesAndOpensAbout() throws Exception {
        launch();
        ((SearchView) menu().findItem(R.id.searchItem).getActionView()).setQuery("CAM", false);
        waitFor(() -> activity.apps.size() == 2);
        assertArrayEquals(new String[]{"Camera", "Open Camera"}, rows());

        menu().performIdentifierAction(R.id.sortByDateItem, 0);
        assertArrayEquals(new String[]{"Open Camera", "Camera"}, rows());
        assertEquals("Open Camera", activity.apps.get(0).getLabel());

        menu().performIdentifierAction(R.id.sortByNameItem, 0);
        assertArrayEquals(new String[]{"Camera", "Open Camera"}, rows());

        menu().performIdentifierAction(R.id.aboutItem, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortBeforeAppsLoadOnlyReordersTheList() throws Exception {
        List<Runnable> loading = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        menu().performIdentifierAction(R.id.sortByNameItem, 0);
        loading.forEach(Runnable::run);
        waitFor(() -> activity.adapter != null);
        assertArrayEquals(new String[]{"Open Camera", "archiver", "Camera", "APK Downloader"}, rows());
    }

    @Test
    public void searchResultRowsLayOutAndArePressedBeforeTheListUpdateArrives() throws Exception {
        launch();
        ((SearchView) menu().findItem(R.id.searchItem).getActionView()).setQuery("cam", false);
        Host.runUntil(() -> activity.adapter.getCount() == 2);
        ListView list = activity.appsListView;
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(activity.adapter.getApp(0), activity.adapter.getApp(1)), activity.adapter.getSelectedApps());
        assertEquals("Camera", activity.adapter.getApp(0).getLabel());
    }

    @Test
    public void tapSavesApkIntoDownloads() throws Exception {
        install("com.example.notes", "Notes/Todo", 50);
        launch();
        tap(1);
        assertEquals("com.example.zip", new String(Files.readAllBytes(downloads("archiver.apk").toPath())));
        assertEquals("Saved archiver.apk to the download location", ShadowToast.getTextOfLatestToast());

        tap(3);
        assertEquals("com.example.notes", new String(Files.readAllBytes(downloads("Notes_Todo.apk").toPath())));
        assertEquals("Saved Notes_Todo.apk to the download location", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appWithObbIsSavedAsFolderWithMultipartDialogUntilDismissedForGood() throws Exception {
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.camera/main.obb");
        obb.getParentFile().mkdirs();
        Files.write(obb.toPath(), "data".getBytes());
        launch();

        tap(2);
        assertEquals("com.example.camera", new String(Files.readAllBytes(downloads("Camera.apk/Camera.apk").toPath())));
        assertEquals("data", new String(Files.readAllBytes(downloads("Camera.apk/Android/obb/com.example.camera/main.obb").toPath())));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ShadowDialog.reset();
        tap(2);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Saved Camera.apk to the download location", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockedNameVanishedPackageAndMissingApkFail() throws Exception {
        install("com.example.race", "Fingersoft Race", 400);
        new File(install("com.example.broken", "Broken", 50).applicationInfo.sourceDir).delete();
        launch();

        tap(0);
        assertEquals(activity.getString(R.string.download_failed_copyright), ShadowToast.getTextOfLatestToast());
        assertFalse(downloads("Fingersoft Race.apk").exists());

        shadowOf(application.getPackageManager()).removePackage("com.example.zip");
        tap(2);
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());

        tap(4);
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(downloads("Broken.apk").exists());
    }

    @Test
    public void longPressSelectsAndBulkSaveReportsFailures() throws Exception {
        launch();
        activity.appsListView.getOnItemLongClickListener().onItemLongClick(activity.appsListView, null, 0, 0);
        assertTrue(activity.adapter.isSelectionMode());
        activity.appsListView.performItemClick(null, 1, 1);
        activity.appsListView.performItemClick(null, 2, 2);
        activity.appsListView.performItemClick(null, 2, 2);
        assertEquals("2 selected", activity.actionMode.get().getSubtitle().toString());

        shadowOf(application.getPackageManager()).removePackage("com.example.zip");
        ShadowToast.reset();
        activity.actionMode.get().getMenu().performIdentifierAction(R.id.downloadItem, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("1 downloads failed", ShadowToast.getTextOfLatestToast());
        assertTrue(downloads("Open Camera.apk").exists());
        assertFalse(activity.adapter.isSelectionMode());
        assertTrue(activity.adapter.getSelectedApps().isEmpty());
    }

    @Test
    public void backLeavesSelectionMode() throws Exception {
        launch();
        activity.appsListView.getOnItemLongClickListener().onItemLongClick(activity.appsListView, null, 0, 0);

        activity.onBackPressed();

        assertFalse(activity.adapter.isSelectionMode());
        assertTrue(activity.adapter.getSelectedApps().isEmpty());
    }
}
