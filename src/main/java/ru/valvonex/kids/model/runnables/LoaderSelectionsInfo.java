/*
 * Loads one page of selections into a shared SelectionInfo, whose PAGE_SIZE sets the requested
 * range. run only updates the info and posts nothing. getContent reports errors to the view as
 * message 1092 and stores the error on the info.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.framework.model.value.Selection;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.Info;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.SelectionInfo;

public class LoaderSelectionsInfo implements Loadable<Selection> {
    private final SelectionInfo mSelectionInfo;
    private final int page;

    /**
     * The info is cast to SelectionInfo, so any other Info subtype throws ClassCastException here.
     */
    public LoaderSelectionsInfo(Info<?> info, int page) {
        mSelectionInfo = (SelectionInfo) info;
        this.page = page;
    }

    @Override
    public void run() {
        // Runs only when no load is in progress and neither the loaded page nor the loading page
        // has reached this one.
        final boolean mayBeLoading = !mSelectionInfo.isLoading && mSelectionInfo.lastLoadedPage < page && mSelectionInfo.loadingPage < page;
        if (mayBeLoading) {
            mSelectionInfo.isLoading = true;
            mSelectionInfo.loadingPage = page;
            final Selection[] videos = getContent();
            if (videos != null && videos.length > 0) {
                mSelectionInfo.canLoadingElse = true;
                for (Selection video : videos) {
                    mSelectionInfo.items.add(video);
                }
                // lastLoadedPage advances only on a non-empty page; loadingPage was already set
                // above, so a loader for the same page is not started twice either way.
                mSelectionInfo.lastLoadedPage = page;
            } else {
                mSelectionInfo.canLoadingElse = false;
            }
            mSelectionInfo.isLoading = false;
        }
    }

    @Override
    public Selection[] getContent() {
        Selection[] content = new Selection[0];
        try {
            content = getSelections();
        } catch (Exception e) {
            mSelectionInfo.setLoadError(e);
            mSelectionInfo.canLoadingElse = false;
            Presenter.getInst().sendViewMessage(1092);
            L.e(e);
        } finally {
            mSelectionInfo.canLoadingElse = false;
        }
        return content;
    }

    private Selection[] getSelections() throws JSONException, IOException {
        // Page 3 with PAGE_SIZE 20 gives the inclusive range 60 to 79.
        final int from = page * mSelectionInfo.PAGE_SIZE;
        final int to = from + mSelectionInfo.PAGE_SIZE - 1;
        return Requester.getSelections(from, to);
    }
}
