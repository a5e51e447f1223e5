package ca.lanrotra.carlo.apkdownloader.presentation;

import ca.lanrotra.carlo.apkdownloader.ui.PackageAdapter;

/**
 * Filters the rows of the main screen by the search query.
 */
public class SearchController {

    private final PackageAdapter adapter;
    private boolean searchActive = false;
    private String query = "";

    /**
     * @param adapter the adapter of the rows to filter
     */
    SearchController(PackageAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    void setQuery(String query) {
        this.query = query;
    }

    /**
     * Shows the rows that match the query, or all rows while search is inactive, and redraws.
     */
    public void update() {
        adapter.getFilter().filter(searchActive ? query : "", count -> adapter.notifyDataSetChanged());
    }
}
