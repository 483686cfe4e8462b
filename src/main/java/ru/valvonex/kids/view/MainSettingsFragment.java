/*
 * Tablet settings screen: a list of settings items on the left and a container beside it. A child
 * fragment for the chosen item is hosted in that container by hand through FragmentsHelper.
 * Selecting a row stores it in the static BaseSettingsItem.itemSelected, refreshes the adapter and
 * switches the hosted child by item type. Type 5 instead navigates to a separate screen. Each
 * child's arguments are saved in this fragment's arguments under its type string, so returning to
 * a tab restores them.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.view.BaseFragment;
import ru.valvonex.framework.view.FragmentsHelper;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.view.widget.settings.BaseSettingsItem;
import ru.valvonex.kids.view.widget.settings.SettingsAdapter;
import ru.valvonex.kids.view.widget.settings.SettingsItem;
import ru.valvonex.kids.view.widget.settings.SettingsItemSpace;

public class MainSettingsFragment extends MainFragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {
	
	public static final String KEY_SETTINGS_ITEM = "key_settings_item";

	private SettingsAdapter mAdapter;
	private BaseFragment mCurrentFragment;
	/**
	 * A value of -1 means no tab is hosted yet, so the first setFragment always builds one.
	 */
	private int mCurrentTab=-1;
	
	/**
	 * Also searched by type in setSelectedTab, so it must hold the same items the adapter shows.
	 */
	private List<BaseSettingsItem> items = new ArrayList<BaseSettingsItem>();

	@Override
    public int getName() {

		return MainActivity.FRAGMENT_MAIN_SETTINGS;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		GAHelperKids.trackScreen(GAHelperKids.Screen.settings);

		// Subscribing here and unsubscribing in onDestroy bounds when handleMessage can fire.
		Presenter.getInst().subscribe(this);
		super.onCreate(savedInstanceState);
		mAdapter = new SettingsAdapter(getItems(), getLayoutInflater());
	}

    @Override
    public void onStart() {
        super.onStart();

        // The arguments must be non-null. With no key, type 0, the download settings tab, is
        // selected on every start.
        int selectedItem = getArguments().getInt(KEY_SETTINGS_ITEM, 0);
        setSelectedItem(selectedItem);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_settings, null);
		ListView list = (ListView) view.findViewById(R.id.list_view);
		list.setOnItemClickListener(this);
		list.setAdapter(mAdapter);

		setTopPanelView(view, R.layout.panel_main_settings);

		if (BaseUtils.isTablet()) {
			View v = getTopPanelView(view);
			// On tablets the settings panel layout must contain a search view, or this lookup
			// throws.
			v.findViewById(R.id.search).setOnClickListener(this);
			setTopPanelTitle(view, R.string.main_menu_item_settings);
		}

		return view;
	}
	
	@Override
	public void onDestroy() {
		Presenter.getInst().unsubscribe(this);
		// The hosted child is not managed by the fragment manager, so it is deactivated
		// explicitly.
		if (mCurrentFragment != null) {
			FragmentsHelper.deactivateFragment(mCurrentFragment);
		}		
		Presenter.getInst().unsubscribe(this);
		super.onDestroy();
	}
	
	@Override
    public void onClick(View v) {
    	int id = v.getId();
    	switch (id) {
		case R.id.search:
			openSearchInput();
			break;

		default:
			break;
		}
    }
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
        case 6005:
        case 6206:
            if (BaseUtils.isTablet())
            	setSelectedTab(2);
            break;

		default:
			break;
		}

		// Always returns false, even for the handled codes.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		setSelected(position);		
	}
	
	private void setSelectedItem(int selectedItem) {
		setSelectedTab(selectedItem);
	}

	private void setSelected(int position) {
		IListItem iListItem = mAdapter.getItem(position);
		BaseSettingsItem.itemSelected = iListItem;
		mAdapter.notifyDataSetChanged();
		// The item's type, not its row position, decides which child is shown.
		setFragment(iListItem.getType());
	}

	private void setSelectedTab(int selectedItem) {
		// Matches by type, so position and type may differ. For example, type 5 is found at index
		// 5 because the spacer sits at index 4.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getType() == selectedItem) {
				setSelected(i);
			}
		}
	}

	private void setFragment(int type) {

		// the profile tab is rebuilt every time, since the user may have logged in or out
		if (mCurrentTab != type || type == 2) {

			BaseFragment fragment = null;

			switch (type) {
			case 0:
				fragment = new FragmentDownloadSettings();
				break;
			case 1:
				fragment = new FragmentReportAProblem();
				break;
			case 2:
				// Chooses login or profile from the current user each time the tab is rebuilt.
				if (UserController.getInstance().getCurrentUser() == null) {
					fragment = new FragmentLogin();
				} else {
					fragment = new FragmentProfile();
				}
				break;
			case 3:
				fragment = new FragmentAgreement();
				break;
			case 5:
				// Navigates away without setting fragment, so the hosted tab and mCurrentTab stay
				// as they were.
				showFragmentTwo(null, MainActivity.FRAGMENT_SUBSCRIPTION_PROMO);
				break;
			default:
				break;
			}

			if (fragment!=null) {
				updateTab(type, fragment);
			}
		}		
	}

	private void updateTab(int type, BaseFragment fragment) {
		if (type>=0) {
			// Reuses the bundle saved when this tab was last left. For example, leaving tab 0 for
			// tab 1 stores tab 0's arguments under "0".
			Bundle oldArguments = getArguments().getBundle(String.valueOf(type));
			if (oldArguments == null) {
				oldArguments = new Bundle();
			}			
			// Carries this screen's source_fragment value into every child it hosts.
			oldArguments.putString("source_fragment", getArguments().getString("source_fragment"));
			fragment.setArguments(oldArguments);
			
			FragmentsHelper helper = getActivity().getFragmentHelper();
			
			ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(R.id.container);

			if (mCurrentFragment != null) {
				FragmentsHelper.deactivateFragment(mCurrentFragment);
				// Saved under the outgoing tab's key before mCurrentTab is overwritten below.
				getArguments().putBundle(String.valueOf(mCurrentTab), mCurrentFragment.getArguments());
			}
			
			// Clears the previous child's view before the new one is activated and added.
			viewGroup.removeAllViews();	
			helper.activateFragment(fragment, getActivity().getLayoutInflater(), viewGroup);
			viewGroup.addView(fragment.getView());
			
			// The child is started explicitly once its view is in the container.
			fragment.onStart();

			mCurrentFragment = fragment;
			mCurrentTab = type;
		}
	}
	
	private List<? extends IListItem> getItems() {
        // Clearing first lets the list be rebuilt without duplicates; the resulting order is types
        // 0, 1, 2, 3, a spacer, then 5.
        items.clear();
        items.add(new SettingsItem(0));
        items.add(new SettingsItem(1));
        items.add(new SettingsItem(2));
        items.add(new SettingsItem(3));
		items.add(new SettingsItemSpace());
        items.add(new SettingsItem(5));
		return items;
	}
}
