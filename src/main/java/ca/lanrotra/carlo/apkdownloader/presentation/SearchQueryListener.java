package ca.lanrotra.carlo.apkdownloader.presentation;

import android.support.v7.widget.SearchView;

/**
 * Feeds the search query to the main screen's {@link SearchController} as it changes.
 */
public class SearchQueryListener implements SearchView.OnQueryTextListener {

    private final MainActivity activity;

    /**
     * @param activity the main screen whose rows are searched
     */
    public SearchQueryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters on every change; an empty query ends the search. Ignored until the apps have
     * loaded.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        SearchController searchController = activity.searchController;

        if (searchController == null) {
            return false;
        }

        searchController.setQuery(newText);
        searchController.setSearchActive(!newText.isEmpty());
        searchController.update();
        return true;
    }
}
