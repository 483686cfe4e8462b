package ru.valvonex.kids.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.model.value.Selection;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.L;

public interface MainCatalogInfoListener {

    void onInfo(MainCatalogInfo mainCatalogInfo);

    /**
     * State of the main catalogue: promos plus one list per tab, tabs numbered 1 popular, 2 all, 3
     * selections.
     */
    class MainCatalogInfo extends GrandValue {

        public static final Parcelable.Creator<MainCatalogInfo> CREATOR = new Parcelable.Creator<MainCatalogInfo>() {
            @Override public MainCatalogInfo createFromParcel(Parcel source) {
                return new MainCatalogInfo(source);
            }

            @Override public MainCatalogInfo[] newArray(int size) {
                return new MainCatalogInfo[size];
            }
        };

        public MainCatalogInfo() {
            // Each tab gets its own list; the popular and all tabs share CatalogInfo and differ
            // only by sort.
            catalogInfoPop = new CatalogInfo("pop");
            catalogInfoAll = new CatalogInfo("all");
            catalogInfoSelection = new SelectionInfo();
        }

        // 1 - популярное, 2 - всё, 3 - подборки
        @Value public int currentMainCatalogTab = 1;

        @Value public Promo[] promos;

        @Value public CatalogInfo catalogInfoPop;
        @Value public CatalogInfo catalogInfoAll;
        @Value public SelectionInfo catalogInfoSelection;

        /**
         * Reads in writeToParcel order, promos then tab. Only these two travel through the Parcel;
         * the tab lists are not restored here.
         */
        public MainCatalogInfo(Parcel in) {
            this();
            promos = in.createTypedArray(Promo.CREATOR);
            currentMainCatalogTab = in.readInt();
        }

        /**
         * Null and zero-length both count as empty.
         */
        public boolean isEmpty(final Object[] items) {
            return (items == null || items.length == 0);
        }

        public boolean hasPromo() {
            return !isEmpty(promos);
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedArray(promos, 0);
            dest.writeInt(currentMainCatalogTab);
        }

        /**
         * No range check; values outside 1–3 make the getters below fall to their defaults.
         */
        public void setCurrentTab(int currentTab) {
            this.currentMainCatalogTab = currentTab;
        }

        public int getCurrentTab() {
            return currentMainCatalogTab;
        }

        public boolean isTabPopularSelected() {
            return currentMainCatalogTab == 1;
        }

        public boolean isTabSelectionSelected() {
            return currentMainCatalogTab == 3;
        }

        /**
         * Returns null for a tab outside 1–3, and hasItemsOnCurrentCatalog calls it without a
         * check, so the tab must stay in range.
         */
        public Info<?> getCurrentCatalogInfo() {
            Info<?> catalogInfo = null;
            switch (currentMainCatalogTab) {
                case 1:
                    L.d("Catalogue: currentCatalog=popular");
                    catalogInfo = catalogInfoPop;
                    break;
                case 2:
                    L.d("Catalogue: currentCatalog=all");
                    catalogInfo = catalogInfoAll;
                    break;
                case 3:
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
         * Tab 3 and unknown tabs give an empty array; selections come from getSelectionItems.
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

        public boolean hasItemsOnCurrentCatalog()
        {
            return getCurrentCatalogInfo().hasItems();
        }

        /**
         * Null means either no error or a tab outside 1–3.
         */
        public Exception getCurrentCatalogError() {
            Exception exception = null;
            switch (currentMainCatalogTab) {
                case 1:
                    exception = catalogInfoPop.getLoadError();
                    break;
                case 2:
                    exception = catalogInfoAll.getLoadError();
                    break;
                case 3:
                    exception = catalogInfoSelection.getLoadError();
                    break;
            }
            return exception;
        }

        /**
         * An unknown tab gives false here and in isLoading.
         */
        public boolean canLoadElse() {
            boolean canLoadElse = false;
            switch (currentMainCatalogTab) {
                case 1:
                    L.d("Catalogue: canLoadElse-popular:", catalogInfoPop.canLoadingElse);
                    canLoadElse = catalogInfoPop.canLoadingElse;
                    break;
                case 2:
                    L.d("Catalogue: canLoadElse-all:", catalogInfoAll.canLoadingElse);
                    canLoadElse = catalogInfoAll.canLoadingElse;
                    break;
                case 3:
                    L.d("Catalogue: canLoadElse-selection:", catalogInfoSelection.canLoadingElse);
                    canLoadElse = catalogInfoSelection.canLoadingElse;
                    break;
            }
            return canLoadElse;
        }

        public boolean isLoading() {
            boolean isLoading = false;
            switch (currentMainCatalogTab) {
                case 1:
                    isLoading = catalogInfoPop.isLoading;
                    break;
                case 2:
                    isLoading = catalogInfoAll.isLoading;
                    break;
                case 3:
                    isLoading = catalogInfoSelection.isLoading;
                    break;
            }
            return isLoading;
        }

        /**
         * An unknown tab gives 0, not the -1 an unloaded CatalogInfo reports.
         */
        public int getLastLoadedPage() {
            int lastLoadedPage = 0;
            switch (currentMainCatalogTab) {
                case 1:
                    L.d("Catalogue: lastLoadedPage-popular:", catalogInfoPop.lastLoadedPage);
                    lastLoadedPage = catalogInfoPop.lastLoadedPage;
                    break;
                case 2:
                    L.d("Catalogue: lastLoadedPage-all:", catalogInfoAll.lastLoadedPage);
                    lastLoadedPage = catalogInfoAll.lastLoadedPage;
                    break;
                case 3:
                    L.d("Catalogue: lastLoadedPage-selection:", catalogInfoSelection.lastLoadedPage);
                    lastLoadedPage = catalogInfoSelection.lastLoadedPage;
                    break;
            }
            return lastLoadedPage;
        }

        /**
         * For the CatalogInfo tabs only items go; paging flags and load error stay. Unknown tabs
         * are ignored.
         */
        public void clearTab(int tab) {
            switch (tab) {
                case 1:
                    catalogInfoPop.clear();
                    break;
                case 2:
                    catalogInfoAll.clear();
                    break;
                case 3:
                    catalogInfoSelection.clear();
                    break;
            }
        }

    }

}
