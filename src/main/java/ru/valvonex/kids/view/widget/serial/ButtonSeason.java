/*
 * Season tab button with a left-end or right-end style. When told SELECTED or UNSELECTED through
 * the observer interface, it switches its background, text color and shadow. Every constructor
 * runs init, which loads the colors, sets the text size from a dimension and starts the button in
 * the unselected look. The type decides only which end's background drawables are used.
 */
package ru.valvonex.kids.view.widget.serial;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import ru.valvonex.child.R;
import ru.valvonex.kids.view.widget.DINAlternateBoldButton;

public class ButtonSeason extends DINAlternateBoldButton implements ButtonSeasonObserver {

    // ----------------------------------------------------------------------------------------
    // Enum
    // ----------------------------------------------------------------------------------------

    public enum Type {
        LEFT, RIGHT
    }

    // ----------------------------------------------------------------------------------------
    // Members
    // ----------------------------------------------------------------------------------------

    private int mShadowColorSelected = 0;
    private int mTextColorSelected;
    private int mShadowColorUnselected;
    private int mTextColorUnselected = Color.WHITE;

    /**
     * Left at LEFT by the constructors that take no type, so their backgrounds are the left-end
     * ones unless setType is called before the next setState.
     */
    private Type mType = Type.LEFT;

    // ----------------------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------------------

    public ButtonSeason(Context context) {
        super(context);
        init();
    }

    public ButtonSeason(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonSeason(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This constructor sets mType before calling init(), so the initial background matches the type.
     */
    public ButtonSeason(Context context, Type type){
        super(context);
        mType = type;
        init();
    }

    // ----------------------------------------------------------------------------------------
    // ButtonSeasonObserver
    // ----------------------------------------------------------------------------------------

    @Override
    public void setState(ButtonSeasonState state) {
        // Each call resets the background, color and shadow completely, so repeating the same
        // state is harmless.
        switch( state ){
            case SELECTED:
                setBackgroundResource(getSelectedBackground());
                setTextColor(mTextColorSelected);
                // Selected uses a tight shadow in the text color itself, while unselected uses a
                // wider, offset gray shadow.
                setShadowLayer(0.5f, 0.5f, 0.5f, mShadowColorSelected);
                break;
            case UNSELECTED:
                setBackgroundResource(getUnselectedBackground());
                setTextColor(mTextColorUnselected);
                setShadowLayer(1.5f, 1f, 1f, mShadowColorUnselected);
                break;
        }
    }

    // ----------------------------------------------------------------------------------------
    // Public
    // ----------------------------------------------------------------------------------------

    public void setType(Type type) {
        // Only stores the type; the background changes at the next setState call, not now.
        mType = type;
    }

    // ----------------------------------------------------------------------------------------
    // Private
    // ----------------------------------------------------------------------------------------

    private void init() {
        initColor();
        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled
        // a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_season_text_size));
        // Starts unselected; SeasonView selects its first button after creating it.
        setState(ButtonSeasonState.UNSELECTED);
    }

    private void initColor() {
        mTextColorSelected = getResources().getColor(R.color.text_color_blue);
        mShadowColorSelected = mTextColorSelected;

        mTextColorUnselected = Color.WHITE;
        mShadowColorUnselected = Color.GRAY;
    }

    private int getSelectedBackground() {
        int res = 0;
        switch (mType) {
            case LEFT:
                res = R.drawable.button_season_left_selected;
                break;
            case RIGHT:
                res = R.drawable.button_season_right_selected;
                break;
        }
        return res;
    }

    private int getUnselectedBackground() {
        int res = 0;
        switch (mType) {
            case LEFT:
                res = R.drawable.button_season_left_unselected;
                break;
            case RIGHT:
                res = R.drawable.button_season_right_unselected;
                break;
        }
        return res;
    }
}
