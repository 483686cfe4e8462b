/*
 * Header grid that draws its content dimmed while it is disabled.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class DownloadsGridView extends HeaderGridView {
    public DownloadsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isEnabled()) {
            // Integer math gives (255 / 5) * 2 = 102, roughly 40% opacity, for everything drawn
            // after this call.
            canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), (255 / 5) * 2,
                    android.graphics.Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
            );
        }
        super.onDraw(canvas);
    }
}
