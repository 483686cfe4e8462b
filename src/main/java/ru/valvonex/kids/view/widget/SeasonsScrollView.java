/*
 * Horizontal strip of season tabs: setSeasons inflates one item_season TextView per season into an
 * inner horizontal LinearLayout, and updateChildViews labels each with its season number, stores
 * that number as its tag and marks the tab at mCurrentPosition as selected. A tap maps the tag
 * back to an index, and setCurrentPosition notifies the listener only when the index changes. Only
 * the selected position is saved and restored; the seasons array is not, so restoring only
 * re-marks tabs already present.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.framework.utils.ArrayUtils;

public class SeasonsScrollView extends HorizontalScrollView implements View.OnClickListener {

    private LinearLayout mContentLayout;
    private Context mContext;

    private int[] mSeasons;
    /**
     * -1 means no tab is selected.
     */
    private int mCurrentPosition = -1;
    private OnSeasonTabChangedListener mSeasonTabChangeListener;

    public SeasonsScrollView(final Context context) {
        super(context);
        init(context);
    }

    public SeasonsScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeasonsScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;

        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The scroll view hosts only this one direct child; all tabs go inside it.
        addView(mContentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSeasonTabChangeListener(OnSeasonTabChangedListener listener) {
        mSeasonTabChangeListener = listener;
    }

    public void setSeasons(final int[] seasons) {
        mSeasons = seasons;
        mContentLayout.removeAllViews();

        for (int ignored : seasons) {
            // Passing the layout as root attaches each inflated tab to it, so child index i
            // matches mSeasons[i].
            inflate(getContext(), R.layout.item_season, mContentLayout);
        }

        updateChildViews();
    }

    @Override
    public void onClick(final View v) {
        // Taps on a view without a season tag are ignored.
        if (v.getTag() != null) {
            final Integer season = (Integer) v.getTag();
            // Turns the season back into a tab index: with seasons {1, 2, 5}, tapping the tab
            // tagged 5 selects position 2.
            setCurrentPosition(ArrayUtils.indexOf(mSeasons, season));
        }
    }

    public void setCurrentPosition(final int currentPostiton) {
        // Tapping the already selected tab neither redraws nor notifies the listener.
        if (mCurrentPosition != currentPostiton) {
            mCurrentPosition = currentPostiton;
            updateChildViews();

            if (mSeasonTabChangeListener != null) {
                mSeasonTabChangeListener.onSeasonTabChanged(mCurrentPosition);
            }
        }
    }

    private void updateChildViews() {
        final int count = mContentLayout.getChildCount();

        for (int index = 0; index < count; index++) {
            // Relies on the child count matching mSeasons, which setSeasons guarantees.
            final int season = mSeasons[index];

            final TextView seasonView = (TextView) mContentLayout.getChildAt(index);
            seasonView.setText(mContext.getString(R.string.season_number, season));
            seasonView.setSelected(index == mCurrentPosition);
            seasonView.setOnClickListener(this);
            seasonView.setTag(season);
        }
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Assumes the state came from onSaveInstanceState below.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Restores the selection silently; the listener is not called.
        mCurrentPosition = savedState.currentPosition;
        updateChildViews();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.currentPosition = mCurrentPosition;
        return savedState;
    }

    /**
     * Parcels the superclass state followed by the selected position; the Parcel constructor must
     * read in the same order writeToParcel writes.
     */
    static class SavedState extends BaseSavedState {
        int currentPosition;

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }
    }

    public interface OnSeasonTabChangedListener {
        void onSeasonTabChanged(int position);
    }
}
