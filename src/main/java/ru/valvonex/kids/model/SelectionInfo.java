/*
 * Holds a growing list of selections for one paged screen, along with the paging flags callers
 * update and the sort key "selection" that getSort returns.
 */
package ru.valvonex.kids.model;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.model.value.Selection;

public class SelectionInfo extends LoadableInfo implements Info<Selection> {

    @Value public String sort = "selection";

    public int PAGE_SIZE = 20;
    public volatile boolean isLoading  = false;
    public volatile boolean canLoadingElse = true;
    public volatile int loadingPage = -1;
    /**
     * Starts at -1, unlike SeasonVideo.lastLoadedPage, which starts at 0.
     */
    public volatile int lastLoadedPage = -1;

    public List<Selection> items = new ArrayList<Selection>();

    @Override
    public Selection[] getItems() {
        // Returns a copy, so changes to the array do not affect items.
        Selection[] result = new Selection[items.size()];
        items.toArray(result);
        return result;
    }

    @Override
    public boolean hasItems() {
        return items.size() > 0;
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public String getSort() {
        return sort;
    }

}
