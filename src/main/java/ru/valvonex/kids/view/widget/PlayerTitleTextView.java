/*
 * A title text view whose look follows its enabled state. When enabled it draws white text with no
 * shadow; when disabled it uses the mid color with a shadow offset downward. The appearance is set
 * only in setEnabled, so a view that is never enabled or disabled keeps the styling it inherits.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

public class PlayerTitleTextView extends DINAlternateBoldTextView {

    int mStartColor = Color.parseColor("#15435f");
    int mEndColor = Color.parseColor("#297195");
    int mMidColor = Color.parseColor("#1f5a78");
    int mShadowColor = Color.parseColor("#50000000");
    private Shader mLockedTextGradient = new LinearGradient(0, 0, 0, 100, mStartColor, mEndColor, Shader.TileMode.CLAMP);

    public PlayerTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTitleTextView(Context context) {
        super(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setTextColor(Color.WHITE);
            // A zero radius removes the shadow that the disabled state added.
            setShadowLayer(0, 0, 0, 0);
        } else {
            setTextColor(mMidColor);
            // Radius 5, offset 0 horizontally and 5 down, in the semi-transparent shadow color.
            setShadowLayer(5, 0, 5, mShadowColor);
        }
    }
}
