/*
 * Phone settings screen. It shows the same settings list as the tablet screen but without the
 * spacer. Each tap opens the matching screen through showFragmentTwo instead of hosting a child.
 * The action bar title and icon are set when the view is created.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.kids.view.widget.settings.SettingsAdapter;
import ru.valvonex.kids.view.widget.settings.SettingsItem;

public class MainSettingsFragmentPhone extends MainFragment implements AdapterView.OnItemClickListener {

	private SettingsAdapter mAdapter;

	@Override
	public int getName() {
		return MainActivity.FRAGMENT_MAIN_SETTINGS;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAdapter = new SettingsAdapter(getItems(), getLayoutInflater());
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_settings, null);
	
		ListView list = (ListView) view.findViewById(R.id.list_view);
		list.setOnItemClickListener(this);
		list.setAdapter(mAdapter);


        // Relies on the main action bar that MainFragment.onCreate installs on phones.
        setActionBarTitle(R.string.main_menu_item_settings, R.drawable.action_bar_icon_settings);

		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		IListItem iListItem = mAdapter.getItem(position);
		// The item type, not the row position, selects the target; here type 5 sits at position 4.
		openSelectedTab(iListItem.getType());
	}

	private void openSelectedTab(int item) {
		switch (item) {
		case 0:
            showFragmentTwo(null, MainActivity.FRAGMENT_DOWNLOAD_SETTINGS);
			break;
		case 1:
            showFragmentTwo(null, MainActivity.FRAGMENT_REPORT_A_PROBLEM);
			break;
		case 2:
			// The login or profile choice is made at tap time from the current user.
			if (UserController.getInstance().getCurrentUser() == null) {
				showFragmentTwo(null, MainActivity.FRAGMENT_LOGIN);
			}  else {
				showFragmentTwo(null, MainActivity.FRAGMENT_PROFILE);
			}
			break;
		case 3:
			showFragmentTwo(null, MainActivity.FRAGMENT_AGREEMENT);
			break;
		case 5:
			showFragmentTwo(null, MainActivity.FRAGMENT_SUBSCRIPTION_PROMO);
			break;
		default:
			break;
		}
		
	}

	private List<? extends IListItem> getItems() {
		List<IListItem> items = new ArrayList<IListItem>();
		items.add(new SettingsItem(0, true));
		items.add(new SettingsItem(1, true));
		items.add(new SettingsItem(2, true));
        items.add(new SettingsItem(3, true));
        // This list has no spacer row, unlike the tablet list.
        items.add(new SettingsItem(5));
		return items;
	}
}
