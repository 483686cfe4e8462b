/*
 * Keeps the user's favourite items in memory along with paging state and whether the user has a
 * subscription. Loaders append pages with addItems and move the page, loading and canLoadElse
 * flags through the setters. remove drops entries by id, and getItems hands out an array copy.
 * Favourites have no sort order, so getSort reports Info.NO_SORT.
 */
package ru.valvonex.kids.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.valvonex.framework.model.value.ShortContentInfo;

public class FavoritesInfo implements Info<ShortContentInfo> {

    public static final int PAGE_SIZE = 20;

    private List<ShortContentInfo> items = new ArrayList<>();

    /**
     * Page numbering here starts at 0, while CatalogInfo uses -1 for a catalog with nothing
     * loaded.
     */
    private int DEFAULT_PAGE = 0;
    private volatile boolean isLoading = false;
    private volatile int page = DEFAULT_PAGE;
    private volatile boolean canLoadElse = true;
    private volatile boolean hasSubscription = false;

    /**
     * Sets every field through its setter, starting at page 0 with loading off and more loading
     * allowed.
     */
    public FavoritesInfo(boolean hasSubscription) {
        setLoading(false);
        setPage(DEFAULT_PAGE);
        setCanLoadElse(true);
        setHasSubscription(hasSubscription);
    }

    @Override
    public ShortContentInfo[] getItems() {
        final ShortContentInfo[] items_array = new ShortContentInfo[items.size()];
        return items.toArray(items_array);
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
        return Info.NO_SORT;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isCanLoadElse() {
        return canLoadElse;
    }

    public void setCanLoadElse(boolean canLoadElse) {
        this.canLoadElse = canLoadElse;
    }

    public boolean hasSubscription() {
        return hasSubscription;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    /**
     * Appends in the given order without a duplicate check, so adding the same page twice repeats
     * its items. A null array throws.
     */
    public void addItems(ShortContentInfo[] result) {
        for (ShortContentInfo item : result) {
            items.add(item);
        }
    }

    /**
     * Matches on id rather than object identity and drops every entry with that id. The iterator's
     * remove is used so the list can shrink during the loop.
     */
    public void remove(ShortContentInfo item) {
        Iterator<ShortContentInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            ShortContentInfo itemSC = iterator.next();
            if(itemSC.id == item.id) iterator.remove();
        }
    }
}
