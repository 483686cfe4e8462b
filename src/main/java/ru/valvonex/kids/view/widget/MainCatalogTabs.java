/*
 * Three-tab bar for the catalog: popular, all and selections. Each constructor calls init, which
 * inflates the tab layout into this view, attaches this class as each tab's click listener and
 * selects the popular tab. onClick maps the view id to a tab constant and calls setCurrentTab.
 * That method ignores a repeat of the current tab, updates the selected state of the three
 * TextViews and notifies the listener. Because init selects popular before any listener can be
 * set, the listener is never told about that first selection.
 */
package ru.valvonex.kids.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.valvonex.child.R;

public class MainCatalogTabs extends LinearLayout implements View.OnClickListener {
	private TextView mPopularTab;
	private TextView mAllTab;
	private TextView mSelectionsTab;
	
	public static final int TAB_POPULAR = 1;
	public static final int TAB_ALL = 2;
	public static final int TAB_SELECTION = 3;
	
	/**
	 * Starts at -1 so that setCurrentTab(TAB_POPULAR) in init counts as a change.
	 */
	private int mCurrentTab = -1;
	private OnCatalogTabChangedListener onCatalogTabChangedListener;

	public MainCatalogTabs(Context context) {
		super(context);
		init();
	}
	
	public MainCatalogTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@TargetApi(11)
	public MainCatalogTabs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as parent, so the tabs become its children before findViewById
		// runs.
		inflater.inflate(R.layout.main_catalog_tabs, this);
		mPopularTab = (TextView) findViewById(R.id.tab_popular);
		mPopularTab.setOnClickListener(this);
		mAllTab = (TextView) findViewById(R.id.tab_all);
		mAllTab.setOnClickListener(this);
		mSelectionsTab = (TextView) findViewById(R.id.tab_selections);
		mSelectionsTab.setOnClickListener(this);
		setCurrentTab(TAB_POPULAR);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.tab_popular:
			setCurrentTab(TAB_POPULAR);
			break;
		case R.id.tab_all:
			setCurrentTab(TAB_ALL);
			break;
		case R.id.tab_selections:
			setCurrentTab(TAB_SELECTION);
			break;
		default:
			break;
		}
	}
	
	public void setOnCatalogTabChangedListener(OnCatalogTabChangedListener listener) {
		this.onCatalogTabChangedListener = listener;
	}

	public void setCurrentTab(int tab) {
		// For example, clicking popular while popular is current changes nothing and sends no
		// callback.
		if (mCurrentTab != tab) {
			mCurrentTab = tab;
			setSelectedTab(tab);
			if (onCatalogTabChangedListener != null) {
				// The listener runs after the selected states are updated, so it sees the new tab
				// already highlighted.
				onCatalogTabChangedListener.onTabChanged(tab);
			}
		}
	}
	
	private void setSelectedTab(final int tab) {
		// All tabs are cleared first, so a value outside the three constants leaves no tab
		// selected.
		mPopularTab.setSelected(false);
		mAllTab.setSelected(false);
		mSelectionsTab.setSelected(false);
		switch (tab) {
		case TAB_POPULAR:
			mPopularTab.setSelected(true);
			break;
		case TAB_ALL:
			mAllTab.setSelected(true);
			break;
		case TAB_SELECTION:
			mSelectionsTab.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives one of the TAB_ constants whenever the current tab changes.
	 */
	public interface OnCatalogTabChangedListener {
		void onTabChanged(int tab);
	}

}
