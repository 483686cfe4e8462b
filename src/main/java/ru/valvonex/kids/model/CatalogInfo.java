/*
 * Holds one catalog query (sort order, year range, country, genre and category) with the paging
 * state and the items loaded for it. The annotated query fields decide equality. The paging flags
 * and item list are plain public fields that loaders update.
 */
package ru.valvonex.kids.model;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.model.value.ShortContentInfo;

public class CatalogInfo extends LoadableInfo implements Info<ShortContentInfo> {
    public static final Parcelable.Creator<CatalogInfo> CREATOR = getCreator(CatalogInfo.class);

    @Value public String sort = "pop";
    @Value public int startYear;
    @Value public int endYear;
    @Value public int countryId;
    @Value public int genre;
    @Value public int category;

    public CatalogInfo(String sort) {
        this.sort = sort;
    }

    /**
     * Copies only the query fields, so the copy describes the same query but starts with an empty
     * list and fresh paging state.
     */
    public CatalogInfo(CatalogInfo info) {
        this.sort = info.sort;
        this.startYear = info.startYear;
        this.endYear = info.endYear;
        this.countryId = info.countryId;
        this.genre = info.genre;
        this.category = info.category;
    }

    /**
     * This is an instance field rather than a static constant, so each catalog can change its own
     * page size from the default of 20.
     */
    public int PAGE_SIZE = 20;

    /**
     * Both page numbers start at -1, meaning nothing has been requested or loaded yet. Each field
     * is volatile on its own, so a reader may see one field updated before another.
     */
    public volatile boolean isLoading = false;
    public volatile boolean canLoadingElse = true;
    public volatile int loadingPage = -1;
    public volatile int lastLoadedPage = -1;

    public List<ShortContentInfo> items = new ArrayList<>();

    /**
     * Only query fields are compared, so two catalogs with the same filters are equal even when
     * their loaded items or paging differ.
     */
    @Override public boolean equals(Object o) {
        if (o instanceof CatalogInfo) {
            final CatalogInfo catalogInfo = (CatalogInfo) o;
            return catalogInfo.sort.equals(sort)
                    && catalogInfo.startYear == startYear
                    && catalogInfo.endYear == endYear
                    && catalogInfo.countryId == countryId
                    && catalogInfo.genre == genre
                    && catalogInfo.category == category;
        }
        return false;
    }


    @Override
    public ShortContentInfo[] getItems() {
        // Copies into a new array sized to the list, so changes to the result do not reach the
        // list.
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
        return sort;
    }
}
