package selection;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.logic.MainIntentService;
import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;
import ca.lanrotra.carlo.apkdownloader.ui.PackageAdapter;

import java.util.ArrayList;

/**
 * The list's contextual selection mode: rows are selected, then downloaded together.
 */
public class SelectionMode implements ActionMode.Callback {

    private final Context context;
    private final PackageAdapter adapter;
    private ActionMode actionMode = null;

    /**
     * @param context the context to use
     * @param adapter the adapter of the rows to select
     */
    public SelectionMode(Context context, PackageAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * Selects or deselects an app and shows the number selected.
     *
     * @param app the app to toggle
     */
    public void toggle(InstalledApp app) {
        adapter.toggleSelection(app);

        if (actionMode != null) {
            String subtitle = context.getString(R.string.apps_selected);
            actionMode.setSubtitle(String.format(subtitle, adapter.getSelectedApps().size()));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        adapter.setSelectionMode(true);
        mode.getMenuInflater().inflate(R.menu.menu_contextual_action_bar, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Download saves every selected app, then closes selection mode.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.downloadItem) {
            return false;
        }

        ArrayList<String> packageNames = new ArrayList<>();
        for (InstalledApp app : adapter.getSelectedApps()) {
            packageNames.add(app.getPackageInfo().packageName);
        }

        MainIntentService.startBulkSave(context, packageNames);

        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        adapter.setSelectionMode(false);
        adapter.clearSelection();
    }
}
