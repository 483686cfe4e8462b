package ru.valvonex.kids.model.runnables;

import ru.valvonex.kids.model.Info;

public class LoaderCatalogueFactory {
    /**
     * Picks a loader by sort value: "all", "pop" or "selection". Any other sort throws
     * IllegalStateException.
     */
    public static Loadable<?> getLoader(Info<?> catalogInfo, int loadingPage) {
        Loadable<?> loader = null;

        if (catalogInfo.getSort() == "all") {
            loader = new LoaderCatalogInfoAll(catalogInfo, loadingPage);
        } else if (catalogInfo.getSort() == "pop") {
            loader = new LoaderCatalogInfoPopular(catalogInfo, loadingPage);
        } else if (catalogInfo.getSort() == "selection") {
            loader = new LoaderSelectionsInfo(catalogInfo, loadingPage);
        } else {
            throw new IllegalStateException();
        }

        return loader;
    }
}
