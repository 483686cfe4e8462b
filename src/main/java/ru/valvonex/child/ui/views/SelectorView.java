/*
 * Lays a MenuView over the left part of a given content view: the child fills the whole frame and
 * the menu, added second, is drawn on top of it. The menu's width is 320/1280 of the current
 * width, using the size stored in onSizeChanged, so onLayout depends on that size having been
 * recorded first.
 */
package ru.valvonex.child.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.valvonex.child.R;
import ru.valvonex.child.ui.activities.BaseFragmentActivity;

@SuppressLint("ViewConstructor")
public class SelectorView extends FrameLayout {

	private static int DISIGN_W = 1280, MENU_W = 320;
	private int mWidth, mHeight;
	private MenuView mMenu;
	private View mChild;
	
	
	public SelectorView(Context context, View child, BaseFragmentActivity activity) {
		super(context);
		init(child, activity);
	}
	
	
	public MenuView getMenu() {
		return mMenu;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Multiplying before dividing keeps integer precision: a width of 1920 gives 320 * 1920 /
		// 1280 = 480 px of menu.
		mMenu.layout(0, 0, MENU_W*mWidth/DISIGN_W, mHeight);
		mChild.layout(0, 0, mWidth, mHeight);
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stored for onLayout, which ignores its own bounds arguments.
		mWidth = w;
		mHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	
	private void init(View child, BaseFragmentActivity activity) {
		mChild = child;
		mChild.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		this.addView(mChild);

		mMenu = new MenuView(getContext());
		mMenu.setId(R.id.menu);
		// The menu receives the hosting activity.
		mMenu.setActivity(activity);
		addView(mMenu);
	}
	
}
