/*
 * Horizontally scrolling row of season buttons with left and right arrows. It keeps at most one
 * button selected and reports taps by season number. addSeason creates a ButtonSeason whose view
 * id is the season number and selects the first one added. The selection is held in mObserver, and
 * clicks and setSelectedSeason move it from one button to another. Arrow taps scroll by one button
 * width, long presses jump to either end, and onMeasure shows the arrows once the buttons fill the
 * scroll view.
 */
package ru.valvonex.kids.view.widget.serial;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ru.valvonex.child.R;

public class SeasonView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener{

    // ----------------------------------------------------------------------------------------
    // Interface
    // ----------------------------------------------------------------------------------------

    public interface OnSeasonClickListener{
        void onClick(int season);
    }

    // ----------------------------------------------------------------------------------------
    // Members
    // ----------------------------------------------------------------------------------------

    private OnSeasonClickListener mOnSeasonClickListener;

    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mContainer;

    private View mButtonLeft;
    private View mButtonRight;

    /**
     * The currently selected button; it is null until the first season is added, and
     * getSelectedSeason returns -1 in that case.
     */
    private ButtonSeasonObserver mObserver;

    // ----------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------

    public SeasonView(Context context) {
        super(context);
        init();
    }

    public SeasonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeasonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // ----------------------------------------------------------------------------------
    // Private
    // ----------------------------------------------------------------------------------

    private void init() {
        // Inflates the layout into this FrameLayout itself, so the findViewById calls below search
        // the inflated children.
        inflate(getContext(), R.layout.view_season, this);

        mButtonLeft = findViewById(R.id.left);
        mButtonLeft.setOnClickListener(this);
        mButtonLeft.setOnLongClickListener(this);

        mButtonRight = findViewById(R.id.right);
        mButtonRight.setOnClickListener(this);
        mButtonRight.setOnLongClickListener(this);

        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        mContainer = (LinearLayout) findViewById(R.id.container);

        // The arrows start hidden; onMeasure makes them visible once the content is wide enough.
        setScrollButtonsVisibility(View.GONE);
    }

    // ----------------------------------------------------------------------------------------
    // View.OnClickListener
    // ----------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Any id other than the two arrows is handled as a season button, because season buttons
        // use their season number as their id.
        switch ( id ){
            case R.id.left:
                smoothScrollToLeft();
                break;
            case R.id.right:
                smoothScrollToRight();
                break;
            default:
                if (mOnSeasonClickListener != null){
                    // The listener receives the view id, which addSeason set to the season number.
                    mOnSeasonClickListener.onClick(id);
                }
                // The selection moves only if one already exists, which is true once addSeason has
                // added the first button; the clicked view is cast to the observer type.
                if (mObserver != null) {
                    mObserver.setState(ButtonSeasonState.UNSELECTED);
                    mObserver = null;
                    mObserver = (ButtonSeasonObserver) view;
                    mObserver.setState(ButtonSeasonState.SELECTED);
                }
                break;
        }

    }

    // ----------------------------------------------------------------------------------------
    // OnLongClickListener
    // ----------------------------------------------------------------------------------------

    @Override
    public boolean onLongClick(View view) {
        // Returning true on the arrows consumes the long press, so their short-click scroll does
        // not also run.
        boolean consumed = true;
        switch ( view.getId() ){
            case R.id.left:
                smoothScroolToStart();
                break;
            case R.id.right:
                smoothScroolToEnd();
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    // ----------------------------------------------------------------------------------
    // Public
    // ----------------------------------------------------------------------------------

    public void setOnSeasonClickListener(OnSeasonClickListener listener) {
        mOnSeasonClickListener = listener;
    }

    public void addSeason(int season, String name) {
        ButtonSeason button = new ButtonSeason(getContext());

        // The season number doubles as the view id, which onClick, setSelectedSeason and
        // getSelectedSeason all rely on.
        button.setId(season);
        button.setText(name);
        button.setOnClickListener(this);

        // The first button added becomes the selection.
        if (mContainer.getChildCount() == 0) {
            mObserver = button;
            mObserver.setState(ButtonSeasonState.SELECTED);
        }

        mContainer.addView(button);
    }

    public void setScrollButtonsVisibility(int flag) {
        mButtonLeft.setVisibility(flag);
        findViewById(R.id.left_shadow).setVisibility(flag);

        mButtonRight.setVisibility(flag);
        findViewById(R.id.right_shadow).setVisibility(flag);
    }

    private void smoothScrollToRight() {
        int scrollX = mHorizontalScrollView.getScrollX();
        int buttonWidth = getSeasonButtonWidth();

        Rect rect = new Rect();
        mHorizontalScrollView.getGlobalVisibleRect(rect);
        int scrollViewWidth = rect.right - rect.left;

        int curViewCoord = scrollViewWidth + scrollX;
        // Counts the buttons that reach the right visible edge, rounding up for one that is partly
        // shown. For example, with a button width of 100, a viewport of 250 and scrollX 0,
        // curViewCoord is 250 and the count is 3.
        int curButtonNumber = curViewCoord / buttonWidth + ((curViewCoord % buttonWidth > 0) ? 1 : 0);

        int fullButtonsLength = curButtonNumber * buttonWidth;

        // Scrolls so that the rightmost partly visible button ends at the right edge; with the
        // numbers above, 300 - 250 = 50.
        int scrollTo = fullButtonsLength - scrollViewWidth;

        // If the view is already aligned on a button boundary, it advances one whole button
        // instead; for example, scrollX 50 gives 300 == 300, so the target becomes 150.
        if (curViewCoord == fullButtonsLength) {
            scrollTo = scrollTo + buttonWidth;
        }
        mHorizontalScrollView.smoothScrollTo(scrollTo, 0);
    }

    private void smoothScrollToLeft() {
        int scrollX = mHorizontalScrollView.getScrollX();
        int buttonWidth = getSeasonButtonWidth();

        // Counts the buttons at or past the left edge, rounding up for one that is partly hidden;
        // one fewer gives the boundary to align to. For example, with a width of 100, scrollX 150
        // gives 2, a target of 100, and scrollX 200 also targets 100.
        int curButtonNumber = scrollX / buttonWidth + ((scrollX % buttonWidth > 0) ? 1 : 0);

        int fullButtonsLength = (curButtonNumber - 1) * buttonWidth;

        int scrollTo = fullButtonsLength;

        if (scrollX == scrollTo) {
            scrollTo = scrollTo - buttonWidth;
        }

        mHorizontalScrollView.smoothScrollTo(scrollTo, 0);
    }

    private void smoothScroolToStart() {
        mHorizontalScrollView.smoothScrollTo(0, 0);
    }

    private void smoothScroolToEnd() {
        Rect rectScroll = new Rect();
        mHorizontalScrollView.getGlobalVisibleRect(rectScroll);
        int scrollWidth = rectScroll.right - rectScroll.left;

        int childCount = mContainer.getChildCount();
        View child = mContainer.getChildAt(childCount - 1);

        // Scrolls so the last button's right edge meets the right visible edge. The container's
        // left offset is added because child positions are relative to the container. At least one
        // season must have been added, since this reads the last child.
        int scrollTo = mContainer.getLeft() + child.getRight() - scrollWidth;

        mHorizontalScrollView.smoothScrollTo(scrollTo, 0);

    }

    /**
     * Estimates one button's width from the widths visible on screen, because partly clipped
     * buttons report smaller rects. It skips zero widths and stops at the first width equal to the
     * previous non-zero one. For example, 0, 40, 100, 100 gives 100; if no width repeats, the last
     * non-zero width is returned.
     */
    private int getSeasonButtonWidth() {
        Rect globalRect;
        int buttonWidth = 0;
        int prevbuttonWidth = 0;

        int childCount = mContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {

            View child = mContainer.getChildAt(i);

            globalRect = new Rect();
            child.getGlobalVisibleRect(globalRect);

            buttonWidth = globalRect.right - globalRect.left;

            if (buttonWidth == 0) {
                continue;
            }

            if (prevbuttonWidth == buttonWidth) {
                break;
            }
            prevbuttonWidth = buttonWidth;
        }
        return prevbuttonWidth;
    }

    public void setSelectedSeason(int season) {
        // Finds the button by id, which is the season number; a missing id or a view that is not a
        // ButtonSeason leaves the selection unchanged.
        View view = mContainer.findViewById(season);
        if (view instanceof ButtonSeason) {
            ButtonSeason button = (ButtonSeason) view;

            if (mObserver != null) {
                mObserver.setState(ButtonSeasonState.UNSELECTED);
                mObserver = null;
            }

            mObserver = button;
            mObserver.setState(ButtonSeasonState.SELECTED);
        }
    }

    public int getSelectedSeason() {
        // Returns -1 when nothing is selected, and otherwise the selected button's id, which is
        // its season number.
        return mObserver != null ? ((ButtonSeason) mObserver).getId() : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first so that the measured widths read below are current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int scroolViewWidth = mHorizontalScrollView.getMeasuredWidth();
        int containerWidth = mContainer.getMeasuredWidth();

        // The arrows appear once the buttons are at least as wide as the scroll view; this method
        // only ever makes them visible.
        if (containerWidth >= scroolViewWidth) {
            setScrollButtonsVisibility(View.VISIBLE);
        }
    }
}
