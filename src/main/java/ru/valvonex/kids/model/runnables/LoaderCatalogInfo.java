/*
 * Deprecated loader for one zero-based catalog page that both fetches and merges into the shared
 * CatalogInfo. run skips the request unless no load is in flight and the page is beyond both the
 * last loaded and the currently loading page. It then marks the page as loading, fetches it,
 * appends the items and records the page as loaded.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.CatalogInfo;
import ru.valvonex.kids.model.Info;
import ru.valvonex.kids.model.Requester;

@Deprecated
public class LoaderCatalogInfo implements Loadable<ShortContentInfo> {
    protected final CatalogInfo catalogInfo;
    protected final int page;

    public LoaderCatalogInfo(Info<?> catalogInfo, int loadingPage) {
        this.catalogInfo = (CatalogInfo) catalogInfo;
        this.page = loadingPage;
    }

    public void run() {
        //TODO:refactoring pagination factory (copy-past)
        if (!catalogInfo.isLoading && (catalogInfo.lastLoadedPage < page) && (catalogInfo.loadingPage < page)) {
            catalogInfo.isLoading = true;
            catalogInfo.loadingPage = page;

            ShortContentInfo[] items = getContent();
            if (items != null && items.length > 0) {
                catalogInfo.canLoadingElse = true;
                for (ShortContentInfo item : items) {
                    catalogInfo.items.add(item);
                }
                catalogInfo.lastLoadedPage = page;
            } else {
                // An empty page, including the empty array returned after a failed request, turns
                // further loading off.
                catalogInfo.canLoadingElse = false;
            }
        }
    }

    public ShortContentInfo[] getContent() {
        ShortContentInfo[] content = null;
        try {
            content = getCatalogue();
        } catch (Exception e) {
            catalogInfo.canLoadingElse = false;
            // On failure a view message 1092 is sent besides logging, and loading is switched off.
            Presenter.getInst().sendViewMessage(1092);
            L.e(e);
            content = new ShortContentInfo[] {};
        } finally {
            // Clears the in-flight flag on success and failure alike, before run appends the
            // items.
            catalogInfo.isLoading = false;
        }
        return content;
    }

    private ShortContentInfo[] getCatalogue() throws JSONException, IOException {
        // Zero-based pages with inclusive bounds: with PAGE_SIZE 20, page 0 is 0..19 and page 2 is
        // 40..59.
        int from = page * catalogInfo.PAGE_SIZE;
        int to = from + catalogInfo.PAGE_SIZE - 1;

        return Requester.getCatalog(from,
                to,
                catalogInfo.sort,
                catalogInfo.category,
                catalogInfo.genre,
                catalogInfo.startYear,
                catalogInfo.endYear,
                catalogInfo.countryId,
                getUserSession());
    }

    protected String getUserSession() {
		final User user = UserController.getInstance().getExistUser();

		return user == null ? null : user.session;
	}
}
