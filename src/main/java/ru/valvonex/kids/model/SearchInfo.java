/*
 * Holds the state of one paged search: the accumulated results, the current search word, and
 * volatile paging flags that are read and written from more than one thread.
 */
package ru.valvonex.kids.model;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.model.value.ShortContentInfo;

public class SearchInfo implements Info<ShortContentInfo> {

    public static final int PAGE_SIZE = 20;
    private List<ShortContentInfo> items;
    /**
     * Paging flags are public and volatile; the caller updates them, and pages start at -1,
     * meaning no page is loading or loaded yet.
     */
    public volatile boolean isLoading;
    public volatile boolean canLoadingElse;
    public volatile int loadingPage;
    public volatile int lastLoadedPage;
    private String searchWord;

    public SearchInfo(String searchWord) {
        this.isLoading = false;
        this.canLoadingElse = true;
        this.loadingPage = -1;
        this.lastLoadedPage = -1;
        this.searchWord = searchWord;
        this.items = new ArrayList<>();
    }

    /**
     * Returns a new array copy, so callers cannot change the list through it.
     */
    @Override
    public ShortContentInfo[] getItems() {
        ShortContentInfo[] result = new ShortContentInfo[items.size()];
        items.toArray(result);
        return result;
    }

    @Override
    public boolean hasItems() {
        return items.size() > 0;
    }

    /**
     * Appends items in order without removing duplicates.
     */
    public void addItems(ShortContentInfo[] infos) {
        for (ShortContentInfo info : infos) {
            items.add(info);
        }
    }

    @Override
    public void clear() {
        items.clear();
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * Searches carry no sort; this returns a fixed marker value.
     */
    @Override
    public String getSort() {
        return "NO_SORT";
    }

    public String getSearchWord() {
        return searchWord;
    }
}
