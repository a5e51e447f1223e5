/*
 * Supplies the rows of the app list and keeps the multiple-selection state. Rows are drawn from a
 * current list that starts as the constructor's list and is replaced by setApps and the search
 * filter. The filter itself always searches the list it was built with, so widening a query brings
 * hidden apps back. Selected apps are kept in their own list, which colours their rows grey and
 * shows a check badge, and icons load through Picasso with a request handler for app icons.
 */
package ca.lanrotra.carlo.apkdownloader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ca.lanrotra.carlo.apkdownloader.R;
import ca.lanrotra.carlo.apkdownloader.save.InstalledApp;
import ca.lanrotra.carlo.appicon.AppIconRequestHandler;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/* Adapter class for the ListView in MainActivity
 */
public class PackageAdapter extends ArrayAdapter implements Filterable
{

    /**
     * The list currently shown. getCount, getApp and getView all read this one, not the list held
     * by ArrayAdapter.
     */
    private List<InstalledApp> apps;
    private final Picasso picasso;
    private final LayoutInflater inflater;
    private final Filter filter;

    // for multiple selection
    private boolean selectionMode = false;
    /**
     * Keeps selection order, and toggling keeps each app in it at most once, as judged by equals.
     */
    private final ArrayList<InstalledApp> selectedApps = new ArrayList<>();

    public PackageAdapter(Context context, List<InstalledApp> apps)
    {
        // The base class gets the same list, but the overrides below read this.apps, so later
        // swaps take effect.
        super(context, R.layout.layout_package, apps);

        this.apps = apps;
        inflater = LayoutInflater.from(context);
        // The filter captures this starting list, and later setApps calls do not change what it
        // searches.
        filter = new AppFilter(context, apps);

        Picasso.Builder builder = new Picasso.Builder(context);
        // Lets Picasso load the URIs built by appIconUri, which name an app's icon.
        builder.addRequestHandler(new AppIconRequestHandler(context));
        picasso = builder.build();
    }

    public InstalledApp getApp(int position)
    {
        return apps.get(position);
    }

    public List<InstalledApp> getApps() {
        return apps;
    }

    public void toggleSelection(InstalledApp selected) {
        // Removes the app if present and adds it otherwise, then redraws the rows so backgrounds
        // and badges match.
        if (selectedApps.contains(selected)) {
            selectedApps.remove(selected);
        } else {
            selectedApps.add(selected);
        }
        notifyDataSetChanged();
    }

    public void setApps(List<InstalledApp> apps) {
        this.apps = apps;
    }

    public void setSelectionMode(boolean selectionMode) {
        // Only sets the flag; clearSelection empties the selection separately.
        this.selectionMode = selectionMode;
    }

    public void clearSelection() {
        selectedApps.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public ArrayList<InstalledApp> getSelectedApps() {
        // Returns the live list, not a copy, so callers also see later toggles.
        return selectedApps;
    }

    @Override
    public int getCount()
    {
        return apps.size();
    }

    @Override
    public Filter getFilter()
    {
        return filter;
    }

    @Override
    public Object getItem(int position)
    {
        return getApp(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever the list is sorted or filtered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate a new view if necessary.
        if (convertView == null)
        {
            // Rows are recycled, so every field below is set on each call to overwrite the
            // previous app's content.
            convertView = inflater.inflate(R.layout.layout_package, parent, false);
        }


        try {
            InstalledApp app = apps.get(position);

            // row background
            if (selectedApps.contains(app)) {
                convertView.setBackgroundColor(Color.LTGRAY);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }


            // label
            TextView name = convertView.findViewById(R.id.labelTextView);
            name.setText(app.getLabel());

            // release date
            TextView releaseDate = convertView.findViewById(R.id.installedTextView);
            // firstInstallTime is in epoch milliseconds and is shown in the device's default
            // date-time format.
            Date date = new Date(app.getPackageInfo().firstInstallTime);
            releaseDate.setText("Installed on: " + DateFormat.getDateTimeInstance().format(date));


            // app icon
            ImageView imageView = convertView.findViewById(R.id.appIconImageView);

            // Loading into a reused ImageView replaces any pending load for the app that row
            // showed before.
            picasso.load(AppIconRequestHandler.appIconUri(app.getPackageInfo().packageName)).into(imageView);


            // check-box overlaid top-right corner (only in multiple selection mode)
            ImageView badge = convertView.findViewById(R.id.checkBadgeImageView);
            if (selectedApps.contains(app)) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        } catch (IndexOutOfBoundsException ignored) {
            // position is no longer in the current list
        }

        return convertView;
    }

    private class AppFilter extends Filter {
        /**
         * The original list captured at construction; every query runs over it.
         */
        final List<InstalledApp> apps;
        private final Context context;

        AppFilter(Context context, List<InstalledApp> apps) {
            this.context = context;
            this.apps = apps;
        }

        private FilterResults allResults() {
            FilterResults results = new FilterResults();
            results.count = apps.size();
            // The original list itself is the result, so an empty query restores every app.
            results.values = apps;
            return results;
        }

        private FilterResults resultsOf(ArrayList<InstalledApp> values) {
            FilterResults results = new FilterResults();
            results.values = values;
            results.count = values.size();
            return results;
        }

        private ArrayList<InstalledApp> filterApps(String query) {
            ArrayList<InstalledApp> prioritizedResults = new ArrayList<>();
            ArrayList<InstalledApp> nonPrioritizedResults = new ArrayList<>();

            for (InstalledApp app : apps) {
                // Labels are lower-cased to match the query, which performFiltering has already
                // lower-cased.
                String label = app.getLabel().toLowerCase();

                // Prefix matches rank ahead of other substring matches, and each group keeps list
                // order. With the query "ma", "Maps" comes before "Gmail".
                if (label.startsWith(query)) {
                    prioritizedResults.add(app);
                } else if (label.contains(query)) {
                    nonPrioritizedResults.add(app);
                }
            }
            return mergeResults(prioritizedResults, nonPrioritizedResults);
        }

        private ArrayList<InstalledApp> mergeResults(
                ArrayList<InstalledApp> prioritizedResults,
                ArrayList<InstalledApp> nonPrioritizedResults)
        {
            ArrayList<InstalledApp> resultToFilter = new ArrayList<>();
            resultToFilter.addAll(prioritizedResults);
            resultToFilter.addAll(nonPrioritizedResults);

            return resultToFilter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // This runs on Filter's worker thread, and the query is lower-cased once so that
            // matching ignores case.
            String query = constraint.toString().toLowerCase();
            // An empty query skips matching and returns all apps.
            if (query.isEmpty()) {
                return allResults();
            } else {
                ArrayList<InstalledApp> filteredList = filterApps(query);
                return resultsOf(filteredList);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Swaps the list and tells the list view at once, since its count changed. Whatever
            // handles ACTION_UPDATE_LIST, UpdateListReceiver in MainActivity, takes the list back.
            PackageAdapter.this.apps = (ArrayList<InstalledApp>)results.values;
            notifyDataSetChanged();
            context.sendBroadcast(new Intent("ACTION_UPDATE_LIST"));
        }

    }
}
