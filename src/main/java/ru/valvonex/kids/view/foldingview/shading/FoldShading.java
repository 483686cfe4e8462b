/*
 * Declares two drawing hooks, each given the canvas, a bounding rect, a fold angle and a gravity
 * value.
 */
package ru.valvonex.kids.view.foldingview.shading;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface FoldShading {
	void onPreDraw(Canvas canvas, Rect rect, float angle,int gravity);
	void onPostDraw(Canvas canvas, Rect rect, float angle,int gravity);
}
