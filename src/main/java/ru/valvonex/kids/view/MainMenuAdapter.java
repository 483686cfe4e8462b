/*
 * Supplies the navigation drawer list: a spacer row followed by catalogue, downloads, favorites
 * and settings entries. Each entry's click opens its screen through the owning fragment's
 * showFragmentTwo. The static index fields record where each entry sits, and validateData
 * refreshes them whenever the list is rebuilt.
 */
package ru.valvonex.kids.view;

import java.util.ArrayList;

import ru.valvonex.child.R;
import ru.valvonex.framework.view.BaseFragment;
import ru.valvonex.framework.view.BaseMainMenuAdapter;
import ru.valvonex.framework.view.BaseMenuItem;
import ru.valvonex.kids.view.widget.StandartItem;

public class MainMenuAdapter extends BaseMainMenuAdapter<StandartItem> {

	/**
	 * Static, so the value is shared by all instances and rewritten on each validateData call;
	 * after a rebuild the indices are catalogue 1, downloads 2, favorites 3 and settings 4.
	 */
	public static int indexCatalogue = 0;
	public static int indexDownloads = 0;
	public static int indexFavorites = 0;
	public static int indexSettings = 0;

	/**
	 * The spacer occupies position 0, which is why every real entry starts at index 1.
	 */
	StandartItem.SpaceItem itemSpace = new StandartItem.SpaceItem();

	/**
	 * These field initializers can use the inherited fragment field because Java runs them after
	 * super(fragment) returns.
	 */
	StandartItem itemCatalogue = new StandartItem(R.drawable.main_menu_icon_catalog_unselected,
						fragment.getString(R.string.main_menu_item_catalog)) {
		@Override
		public void onCLick() {
			fragment.showFragmentTwo(null, MainActivity.FRAGMENT_MAIN_CATALOG);
		}
	};
	StandartItem itemDownloads = new StandartItem(R.drawable.main_menu_icon_download_unselected,
			fragment.getString(R.string.main_menu_item_downloads)) {
		@Override
		public void onCLick() {
			fragment.showFragmentTwo(null, MainActivity.FRAGMENT_MAIN_DOWNLOADS);
		}
	};
	StandartItem itemFavorites = new StandartItem(R.drawable.main_menu_icon_favorite_unselected,
			fragment.getString(R.string.main_menu_item_favorite)) {
		@Override
		public void onCLick() {
			fragment.showFragmentTwo(null, MainActivity.FRAGMENT_MAIN_FAVORITES);
		}
	};
	StandartItem itemSettings = new StandartItem(R.drawable.main_menu_icon_settings_unselected,
			fragment.getString(R.string.main_menu_item_settings)) {
		@Override
		public void onCLick() {
			fragment.showFragmentTwo(null, MainActivity.FRAGMENT_MAIN_SETTINGS);
		}
	};
	
	public MainMenuAdapter(BaseFragment fragment) {
		super(fragment);
		validateData();
	}

	@Override
	public void validateData(){
		// A fresh list on each call keeps repeated rebuilds from duplicating entries.
		data = new ArrayList<StandartItem>();
		data.add(itemSpace);

		indexCatalogue = data.size();
		data.add(itemCatalogue);
		
		indexDownloads = data.size();
		data.add(itemDownloads);
		
		indexFavorites = data.size();
		data.add(itemFavorites);

		indexSettings = data.size();
		data.add(itemSettings);

		notifyDataSetChanged();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returns false because the spacer row is disabled.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The spacer cannot be clicked; other rows defer to the base adapter.
		return data.get(position) instanceof StandartItem.SpaceItem ? false : super.isEnabled(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		return ((BaseMenuItem) data.get(position)).getType();
	}
	
	@Override
	public int getViewTypeCount() {
		// Must be at least the number of distinct values getType returns, or list view recycling
		// breaks.
		return 2;
	}

    @Override
    public void setSelection(int selection) {
        super.setSelection(selection);
    }
}
