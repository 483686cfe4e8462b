/*
 * Picks the catalog loader by the Info's sort string: "all", "pop" or "selection". Any other
 * value, including null, throws IllegalStateException, so the method never returns null.
 */
package ru.valvonex.kids.model.runnables;

import ru.valvonex.kids.model.Info;

public class LoaderCatalogueFactory {
    public static Loadable<?> getLoader(Info<?> catalogInfo, int loadingPage) {
        Loadable<?> loader = null;

        if ("all".equals(catalogInfo.getSort())) {
            loader = new LoaderCatalogInfoAll(catalogInfo, loadingPage);
        } else if ("pop".equals(catalogInfo.getSort())) {
            loader = new LoaderCatalogInfoPopular(catalogInfo, loadingPage);
        } else if ("selection".equals(catalogInfo.getSort())) {
            loader = new LoaderSelectionsInfo(catalogInfo, loadingPage);
        } else {
            throw new IllegalStateException();
        }

        return loader;
    }
}
