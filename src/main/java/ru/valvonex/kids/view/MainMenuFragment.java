/*
 * Drawer menu list fragment. It builds a MainMenuAdapter once the activity exists and styles the
 * list. A click closes the drawer and runs the item's action 250 ms later. Between onCreate and
 * onDestroy it is subscribed to the Presenter, so handleMessage can rebuild the menu.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.child.R;
import ru.valvonex.framework.view.BaseMainMenuFragment;
import ru.valvonex.kids.view.widget.StandartItem;

public class MainMenuFragment extends BaseMainMenuFragment
							implements Handler.Callback {

	/** Delay to launch nav drawer item, to allow close animation to play  */
	private static final int NAVDRAWER_LAUNCH_DELAY = 250;

	/**
	 * Created in onCreate without arguments, so it posts to the thread that created it, normally
	 * the UI thread.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Presenter.getInst().subscribe(this);
		mHandler = new Handler();
	}
	
	@Override
	public void onDestroy() {
		Presenter.getInst().unsubscribe(this);
		super.onDestroy();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object object = adapter.getItem(position);
		if (object instanceof StandartItem) {
			final StandartItem item = ((StandartItem) object);
			
			((MainActivity) getActivity()).closeDrawer();
			
			// The delay lets the drawer's close animation play before the new screen replaces
			// content.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					item.onCLick();
				}
			}, NAVDRAWER_LAUNCH_DELAY);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here because the adapter's items call fragment.getString, which needs the fragment
		// attached.
		adapter = new MainMenuAdapter(this);

		ListView listView = getListView();
		listView.setDividerHeight(0);
		listView.setBackgroundResource(R.drawable.main_menu_background);
		// A zero cache color hint keeps the background drawable visible while the list scrolls.
		listView.setCacheColorHint(0);  
		listView.setVerticalScrollBarEnabled(false);

		setListAdapter(adapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean result=false;
		switch (msg.what) {

		// rebuild the menu on these presenter events
		case 6005:
		case 6202:
		case 6206:
			adapter.validateData();
			result = true;
			break;

        }

		// True only for the three handled codes; any other message reports false.
		return result;
	}
}
