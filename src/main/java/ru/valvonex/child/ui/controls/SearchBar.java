/*
 * Builds a search row: a field background image with a search button image to its right, and a
 * text field centered over the background. Sizes follow a 1280-px-wide design. The constructor
 * scales the text size from the screen width, onMeasure sizes the children from the width the
 * parent offers, and onLayout centers the background and button as a block, with the text field
 * centered in both directions. Callers attach their own listener to the button through
 * getSearchBtn and read the query through getField.
 */
package ru.valvonex.child.ui.controls;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import ru.valvonex.child.R;
import ru.valvonex.child.utils.FontUtil;

public class SearchBar extends ViewGroup implements View.OnClickListener {

    private static final int DISIGN_W = 1280;	
	private static final int FIELD_W = 904;
	private static final int FIELD_H = 91;
	private static final int MARGIN = 5;	
	private static final int BTN_W = 188;
	
	/**
	 * These static params are shared by every SearchBar and rewritten on each onMeasure.
	 */
	private static ViewGroup.LayoutParams textLp = new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
	private static ViewGroup.LayoutParams buttonLp = new ViewGroup.LayoutParams(80, 30);
	private static ViewGroup.LayoutParams imageLp = new ViewGroup.LayoutParams(200, 30);
	
	private ImageView mBtn;
	private EditText mEdit;
	private ImageView mBg;
		
	private int mFieldW;
	private int mFieldH;
	private int mMargin;
		
	public SearchBar(Context c) {
		super(c);
		
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		float scale = metrics.widthPixels / (float)SearchBar.DISIGN_W;
	
		mFieldW = (int) (FIELD_W * scale);
		mFieldH = (int) (FIELD_H * scale);
		// On a 1920 px screen the scale is 1.5, giving a 1356 px wide field, 136 px high (136.5
		// truncated), with a 7 px margin.
		mMargin = (int) (MARGIN * scale); 
		
		mBg = new ImageView(getContext());
		mBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mBg.setImageResource(R.drawable.search_field_bg);
		addView(mBg);
		
		mBtn = new ImageView(c);
		mBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mBtn.setImageResource(R.drawable.search_btn);
		mBtn.setClickable(true);
		addView(mBtn);
		
		// Inflated with no parent, so the layout params set next are the ones it gets.
		mEdit = (EditText) LayoutInflater.from(c).inflate(R.layout.search_edit, null);
	    mEdit.setLayoutParams(new ViewGroup.LayoutParams(mFieldW, ViewGroup.LayoutParams.WRAP_CONTENT));
	    mEdit.setBackgroundResource(0);
	    // Text is 40% of the field's inner height, converted from px to sp: 136 px high with a 7
	    // px margin and scaledDensity 3 gives 0.4*122/3, about 16.3 sp.
	    mEdit.setTextSize(0.4f * (mFieldH - mMargin*2) / metrics.scaledDensity);
	    mEdit.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
	    // Tapping the field selects all of its text; see onClick.
	    mEdit.setOnClickListener(this);	    
	    
	    addView(mEdit);		
	}
		
	public View getSearchBtn() {
		return mBtn;
	}
	
	public EditText getField() {
		return mEdit;
	}
	
	public void dispose() {
		mBg.setImageBitmap(null);
		mBtn.setImageBitmap(null);
		
		removeAllViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);		
		
		// For a 1280 px width: margin 18, field 904, button 188 and text field 904 - 36 = 868.
		final int fieldMargin = w / 70;
		
		final int fieldW = w * FIELD_W / DISIGN_W;
		
		final int btnW = w * BTN_W / DISIGN_W;		
				
		textLp.width = fieldW - 2 * fieldMargin;
		mEdit.setLayoutParams(textLp);
		
		// getChildMeasureSpec turns a positive size into an exact spec, so each child is measured
		// to exactly the computed size.
		int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, fieldW - 2 * fieldMargin);
		int heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, h);
		mEdit.measure(widthSpec, heightSpec);
		
		buttonLp.width = btnW;
		buttonLp.height = h;
		
		widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, btnW);
		heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, h);
		mBtn.measure(widthSpec, heightSpec);
		
		imageLp.width = fieldW;
		imageLp.height = h;
		
		mBg.setLayoutParams(imageLp);
		
		widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, fieldW);
		heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, h);
		mBg.measure(widthSpec, heightSpec);
		
		// Takes the spec sizes as given, whatever their mode.
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int w = r - l;
		final int h = b - t;
		
		final int editW = mEdit.getMeasuredWidth();
		final int editH = mEdit.getMeasuredHeight();
		
		final int bgW = mBg.getMeasuredWidth();
		final int bgH = mBg.getMeasuredHeight();
		
		final int btnW = mBtn.getMeasuredWidth();
	
		Log.i("SearchBar", new StringBuilder(String.valueOf(editW)).append(", ")
				.append(editH).append(", ").append(btnW).toString());
		
		// Centers the background and button as one block: with w 1280, bg 904 and button 188, the
		// offset is 94 and the button starts at 998.
		int offset = (w - bgW - btnW) / 2;
		int offset2 = (h - bgH)/2;	
		mBg.layout(offset, 0, offset + bgW, h);
		mBtn.layout(offset + bgW, 0, offset + bgW + btnW, h); 
		
		// Moves the text field to the middle of the background: (904 - 868)/2 adds 18, giving 112.
		offset += (bgW - editW)/2;
		offset2 = (h - editH)/2;
		mEdit.layout(offset, offset2, offset + editW, offset2 + editH);
	}
	
	@Override
	public void onClick(View v) {
		mEdit.selectAll();
	}
}
