/*
 * Catalog loader for the "pop" sort. It fetches one fixed selection by ID, whatever the page
 * number, then turns further loading off.
 */
package ru.valvonex.kids.model.runnables;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.Info;
import ru.valvonex.kids.model.Requester;

public class LoaderCatalogInfoPopular extends LoaderCatalogInfoBase {
    private int ID = 1196;

    public LoaderCatalogInfoPopular(Info<?> catalogInfo, int loadingPage) {
        super(catalogInfo, loadingPage);
    }

    @Override
    public ShortContentInfo[] getContent() {
        ShortContentInfo[] content = null;
        try {
            content = Requester.getSelection(ID);
        } catch (Exception e) {
            L.e(e);
            // Records the error before returning an empty array, so the failure is visible on
            // CatalogInfo.
            catalogInfo.setLoadError(e);
            content = new ShortContentInfo[] {};
        } finally {
            catalogInfo.isLoading = false;
        }
        return content;
    }

    @Override
    protected void addItems(ShortContentInfo[] items) {
        if (items != null && items.length > 0) {
            for (ShortContentInfo item : items) {
                catalogInfo.items.add(item);
            }
            catalogInfo.lastLoadedPage = page;
        }
        // Set to false on success, on an empty result and on failure alike, because the selection
        // arrives as a single unpaged response.
        catalogInfo.canLoadingElse = false;
    }
}
