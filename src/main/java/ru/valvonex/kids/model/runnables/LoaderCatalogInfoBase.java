/*
 * Shared run logic for catalog page loaders. A load starts only when none is in flight and the
 * page is above both the last loaded and the currently loading page. run marks the page as
 * loading, calls the subclass's getContent and passes the result to addItems. run never clears
 * isLoading itself, so getContent must do it.
 */
package ru.valvonex.kids.model.runnables;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.kids.model.CatalogInfo;
import ru.valvonex.kids.model.Info;

public abstract class LoaderCatalogInfoBase implements Loadable<ShortContentInfo> {
    protected final CatalogInfo catalogInfo;
    protected final int page;

    public LoaderCatalogInfoBase(Info<?> catalogInfo, int loadingPage) {
        this.catalogInfo = (CatalogInfo) catalogInfo;
        this.page = loadingPage;
    }

    public void run() {
        if (!catalogInfo.isLoading && (catalogInfo.lastLoadedPage < page) && (catalogInfo.loadingPage < page)) {
            catalogInfo.isLoading = true;
            catalogInfo.loadingPage = page;

            ShortContentInfo[] items = getContent();

            addItems(items);
        }
    }

    protected abstract void addItems(ShortContentInfo[] items);

    protected String getUserSession() {
        final User user = UserController.getInstance().getExistUser();

        // Null when there is no existing user, so the request carries no session.
        return user == null ? null : user.session;
	}
}
