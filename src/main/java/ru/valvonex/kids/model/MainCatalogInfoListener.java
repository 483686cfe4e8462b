/*
 * Declares a callback that receives the main catalog state, and the MainCatalogInfo type that
 * holds it: the selected tab, the promos, and three holders for the popular, all and selection
 * lists. Most accessors switch on currentMainCatalogTab and forward to the matching holder, so the
 * selected tab decides which items, errors, loading flags and page numbers callers see. Only the
 * promos and the tab go into a parcel. A restored copy starts with new, empty holders for all
 * three tabs.
 */
package ru.valvonex.kids.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.model.value.Selection;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.view.widget.MainCatalogTabs;

public interface MainCatalogInfoListener {

    void onInfo(MainCatalogInfo mainCatalogInfo);

    class MainCatalogInfo extends GrandValue {

        public static final Parcelable.Creator<MainCatalogInfo> CREATOR = new Parcelable.Creator<MainCatalogInfo>() {
            @Override public MainCatalogInfo createFromParcel(Parcel source) {
                return new MainCatalogInfo(source);
            }

            @Override public MainCatalogInfo[] newArray(int size) {
                return new MainCatalogInfo[size];
            }
        };

        /**
         * Creates the two catalog holders with sorts pop and all, each empty with paging at -1,
         * plus a selection holder.
         */
        public MainCatalogInfo() {
            catalogInfoPop = new CatalogInfo("pop");
            catalogInfoAll = new CatalogInfo("all");
            catalogInfoSelection = new SelectionInfo();
        }

        // 1 - популярное, 2 - всё, 3 - подборки
        @Value public int currentMainCatalogTab = MainCatalogTabs.TAB_POPULAR;

        /**
         * Stays null until set; hasPromo treats null and empty alike.
         */
        @Value public Promo[] promos;

        @Value public CatalogInfo catalogInfoPop;
        @Value public CatalogInfo catalogInfoAll;
        @Value public SelectionInfo catalogInfoSelection;

        /**
         * Calls the no-argument constructor first so the tab holders exist. It then reads promos
         * and the tab in the order writeToParcel writes them, and the two methods must stay in
         * step.
         */
        public MainCatalogInfo(Parcel in) {
            this();
            promos = in.createTypedArray(Promo.CREATOR);
            currentMainCatalogTab = in.readInt();
        }

        public boolean isEmpty(final Object[] items) {
            return (items == null || items.length == 0);
        }

        public boolean hasPromo() {
            return !isEmpty(promos);
        }

        /**
         * Loaded items, paging flags, filters and errors of the holders are not written, so after
         * restoring they are empty or at their defaults.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedArray(promos, 0);
            dest.writeInt(currentMainCatalogTab);
        }

        public void setCurrentTab(int currentTab) {
            this.currentMainCatalogTab = currentTab;
        }

        public int getCurrentTab() {
            return currentMainCatalogTab;
        }

        public boolean isTabPopularSelected() {
            return currentMainCatalogTab == MainCatalogTabs.TAB_POPULAR;
        }

        public boolean isTabSelectionSelected() {
            return currentMainCatalogTab == MainCatalogTabs.TAB_SELECTION;
        }

        /**
         * Returns null for any tab other than the three known ones.
         */
        public Info<?> getCurrentCatalogInfo() {
            Info<?> catalogInfo = null;
            switch (currentMainCatalogTab) {
                case MainCatalogTabs.TAB_POPULAR:
                    L.d("Catalogue: currentCatalog=popular");
                    catalogInfo = catalogInfoPop;
                    break;
                case MainCatalogTabs.TAB_ALL:
                    L.d("Catalogue: currentCatalog=all");
                    catalogInfo = catalogInfoAll;
                    break;
                case MainCatalogTabs.TAB_SELECTION:
                    L.d("Catalogue: currentCatalog=selection");
                    catalogInfo = catalogInfoSelection;
                    break;
            }
            return catalogInfo;
        }

        public ShortContentInfo[] getCatalogueInfoItems() {
            return getCatalogueInfoItems(currentMainCatalogTab);
        }

        /**
         * Tab 1 reads the popular holder and tab 2 the all holder, matching the numbering noted on
         * currentMainCatalogTab. Any other tab, selection included, yields an empty array because
         * selection items are Selection objects returned by getSelectionItems.
         */
        public ShortContentInfo[] getCatalogueInfoItems(int tab) {
            ShortContentInfo[] items;
            if(tab == 1) {
                items = catalogInfoPop.getItems();
            } else if(tab == 2) {
                items = catalogInfoAll.getItems();
            } else {
                items = new ShortContentInfo[0];
            }
            return items;
        }

        public Selection[] getSelectionItems() {
            return catalogInfoSelection.getItems();
        }

        /**
         * Throws when the current tab is unknown, because getCurrentCatalogInfo then returns null.
         */
        public boolean hasItemsOnCurrentCatalog()
        {
            return getCurrentCatalogInfo().hasItems();
        }

        /**
         * Each holder keeps its own error, so switching tabs shows that tab's error. An unknown
         * tab gives null.
         */
        public Exception getCurrentCatalogError() {
            Exception exception = null;
            switch (currentMainCatalogTab) {
                case MainCatalogTabs.TAB_POPULAR:
                    exception = catalogInfoPop.getLoadError();
                    break;
                case MainCatalogTabs.TAB_ALL:
                    exception = catalogInfoAll.getLoadError();
                    break;
                case MainCatalogTabs.TAB_SELECTION:
                    exception = catalogInfoSelection.getLoadError();
                    break;
            }
            return exception;
        }

        /**
         * An unknown tab gives false, so callers see nothing more to load.
         */
        public boolean canLoadElse() {
            boolean canLoadElse = false;
            switch (currentMainCatalogTab) {
                case MainCatalogTabs.TAB_POPULAR:
                    L.d("Catalogue: canLoadElse-popular:", catalogInfoPop.canLoadingElse);
                    canLoadElse = catalogInfoPop.canLoadingElse;
                    break;
                case MainCatalogTabs.TAB_ALL:
                    L.d("Catalogue: canLoadElse-all:", catalogInfoAll.canLoadingElse);
                    canLoadElse = catalogInfoAll.canLoadingElse;
                    break;
                case MainCatalogTabs.TAB_SELECTION:
                    L.d("Catalogue: canLoadElse-selection:", catalogInfoSelection.canLoadingElse);
                    canLoadElse = catalogInfoSelection.canLoadingElse;
                    break;
            }
            return canLoadElse;
        }

        /**
         * An unknown tab reports that it is not loading.
         */
        public boolean isLoading() {
            boolean isLoading = false;
            switch (currentMainCatalogTab) {
                case MainCatalogTabs.TAB_POPULAR:
                    isLoading = catalogInfoPop.isLoading;
                    break;
                case MainCatalogTabs.TAB_ALL:
                    isLoading = catalogInfoAll.isLoading;
                    break;
                case MainCatalogTabs.TAB_SELECTION:
                    isLoading = catalogInfoSelection.isLoading;
                    break;
            }
            return isLoading;
        }

        /**
         * An unknown tab gives 0 here. For a known tab the holder's value passes through
         * unchanged, for example -1 before the first popular page has loaded.
         */
        public int getLastLoadedPage() {
            int lastLoadedPage = 0;
            switch (currentMainCatalogTab) {
                case MainCatalogTabs.TAB_POPULAR:
                    L.d("Catalogue: lastLoadedPage-popular:", catalogInfoPop.lastLoadedPage);
                    lastLoadedPage = catalogInfoPop.lastLoadedPage;
                    break;
                case MainCatalogTabs.TAB_ALL:
                    L.d("Catalogue: lastLoadedPage-all:", catalogInfoAll.lastLoadedPage);
                    lastLoadedPage = catalogInfoAll.lastLoadedPage;
                    break;
                case MainCatalogTabs.TAB_SELECTION:
                    L.d("Catalogue: lastLoadedPage-selection:", catalogInfoSelection.lastLoadedPage);
                    lastLoadedPage = catalogInfoSelection.lastLoadedPage;
                    break;
            }
            return lastLoadedPage;
        }

        /**
         * For the catalog tabs this clears only the item list; paging flags and the load error
         * stay. An unknown tab is ignored.
         */
        public void clearTab(int tab) {
            switch (tab) {
                case MainCatalogTabs.TAB_POPULAR:
                    catalogInfoPop.clear();
                    break;
                case MainCatalogTabs.TAB_ALL:
                    catalogInfoAll.clear();
                    break;
                case MainCatalogTabs.TAB_SELECTION:
                    catalogInfoSelection.clear();
                    break;
            }
        }

    }

}
