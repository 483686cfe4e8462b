/*
 * Stacks ContentLine rows vertically at a fixed line height. Once laid out, it polls every 500 ms
 * to hide lines far from the screen and show the rest. The polling runnable reposts itself, so it
 * keeps running until reset or dispose removes it. reset also lets the next layout start it again.
 */
package ru.valvonex.child.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * Контейнер для линий: уведомляет каждую из них об изменении её видимости.
 */
@SuppressLint("ViewConstructor")
public class ContentGrid extends LinearLayout {
	private static final int UPDATE_VISIBILITY_INTERVAL = 500;
	private int screenBottom;
	private int mLineHeight;
	private int lineIndex;
	private Vector<ContentLine> mLines;
	private boolean layoutDone = false;
	private Handler handler = new Handler();
	private int[] linePos = new int[2];

	private Runnable uiUpdater = new Runnable() {
		@Override
		public void run() {
			for (ContentLine line : mLines) {
				/*
				 * Первичная оптимизация производительности.
				 * Показываем/прячем картинки, в зависимости от видимости их родителя на экране (всей линии).
				 * Запускаем цикл с заданой периодичностью.
				 */
				line.getLocationOnScreen(linePos);
				// A line is hidden when its top is more than 1.5 screen heights down or its bottom
				// is more than half a screen above the top. On a 1920-pixel screen that means a
				// top above 2880, or a top plus line height below -960.
				if (linePos[1] > 1.5*screenBottom || linePos[1] + mLineHeight < -0.5*screenBottom)
					line.hide();
				else
					line.show();
			}
			handler.postDelayed(this, UPDATE_VISIBILITY_INTERVAL);
		}
	};
	
	public ContentGrid(Context context, int lineHeight) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		mLineHeight = lineHeight;
		mLines = new Vector<ContentLine>();
		final DisplayMetrics metrcis = context.getResources().getDisplayMetrics();
		screenBottom = metrcis.heightPixels;
	}
	
	public void reset() {
		mLines.clear();
		removeAllViews();
		handler.removeCallbacks(uiUpdater);
		layoutDone = false;
	}

	public int size() {
		return mLines.size();
	}

	public void dispose() {
		handler.removeCallbacks(uiUpdater);
		for (ContentLine line : mLines) {
			line.dispose();
		}
		mLines.clear();
		removeAllViews();
	}
	
	public ContentLine get(int index) {
		return mLines.get(index);
	}
	
	public void add(ContentLine line) {
		mLines.add(line);
		addView(line);
	}
	
	public ContentLine lastElement() {
		return mLines.lastElement();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (lineIndex = 0; lineIndex < mLines.size(); ++lineIndex) {
			// Positions ignore each child's measured size: line i spans y from i*mLineHeight to
			// (i+1)*mLineHeight across the full width.
			mLines.get(lineIndex).layout(0, lineIndex*mLineHeight, r-l, (lineIndex+1)*mLineHeight);
		}
		// Первый раз стартуем принудительно
		if (!layoutDone) {
			layoutDone = true;
			handler.postDelayed(uiUpdater, UPDATE_VISIBILITY_INTERVAL);
		}
	}

}
