/*
 * Catalog loader for the "all" sort. It fetches one page of the full catalog using the CatalogInfo
 * filters and the user's session, and the base class's run appends the page.
 */
package ru.valvonex.kids.model.runnables;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.model.Info;
import ru.valvonex.kids.model.Requester;

public class LoaderCatalogInfoAll extends LoaderCatalogInfoBase {

    public LoaderCatalogInfoAll(Info<?> catalogInfo, int loadingPage) {
        super(catalogInfo, loadingPage);
    }

    @Override
    public ShortContentInfo[] getContent() {
        ShortContentInfo[] content = null;
        try {
            // Pages count from 1 here (the view resets to 0 and asks for page 1): page 1 is 0 to 19.
            int from = (page - 1) * catalogInfo.PAGE_SIZE;
            int to = from + catalogInfo.PAGE_SIZE - 1;

            content = Requester.getCatalog(from,
                    to,
                    catalogInfo.sort,
                    catalogInfo.category,
                    catalogInfo.genre,
                    catalogInfo.startYear,
                    catalogInfo.endYear,
                    catalogInfo.countryId,
                    getUserSession());
        } catch (Exception e) {
            catalogInfo.canLoadingElse = false;

            // The error is kept on CatalogInfo so that addItems can tell a failed request from a
            // genuinely empty page.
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
            // A non-empty page turns loading back on, even if an earlier error had switched it
            // off.
            catalogInfo.canLoadingElse = true;
            for (ShortContentInfo item : items) {
                catalogInfo.items.add(item);
            }
            catalogInfo.lastLoadedPage = page;
        } else {
            // Only an empty page with no recorded load error is treated as the end of the catalog.
            if (catalogInfo.getLoadError() == null) {
                catalogInfo.canLoadingElse = false;
            }
        }
    }
}
