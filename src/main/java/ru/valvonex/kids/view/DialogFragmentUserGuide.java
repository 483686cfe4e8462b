/*
 * Full-screen three-page tutorial dialog built on a paged view with a dot indicator. onCreate
 * inflates the layout and wires the inner adapter both as the page source and as the page-change
 * listener. It then loads the titles, title sizes, texts and images for each page into parallel
 * arrays that the adapter reads by position. Tapping a page or the guide background scrolls to the
 * next page, and the close view dismisses. The outer background dismisses only after
 * setCancelable(true). Page changes move the indicator's active dot.
 */
package ru.valvonex.kids.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.widget.PagedAdapter;
import ru.valvonex.framework.widget.PagedView;
import ru.valvonex.framework.widget.PagedViewTutorial;
import ru.valvonex.kids.view.widget.PageIndicator;

public class DialogFragmentUserGuide extends Dialog implements View.OnClickListener{
    /**
     * The adapter count, the indicator dot count and every array in initResources rely on this
     * value, so changing it means adding entries to each array.
     */
    public static final int PAGE_COUNT = 3;

    private PagedViewTutorial mPagedView;
    private PageAdapter mPageAdapter;
    private PageIndicator mPageIndicator;
    private String[] mTitles;
    private float[] mTitlesTextSize;
    private String[] mText;
    private int[] mImageIds;
    private LayoutInflater mInflater;
    /**
     * This dialog's own flag, checked only for taps on the background view; it stays false until
     * setCancelable(true).
     */
    private boolean cancelable = false;

    public DialogFragmentUserGuide(Context context) {
        super(context);
    }

    public DialogFragmentUserGuide(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dialog_user_guide);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        findViewById(R.id.background).setOnClickListener(this);
        // Kept for the adapter, which inflates page views with it.
        mInflater = getLayoutInflater();
        mPagedView = (PagedViewTutorial) findViewById(R.id.paged_tutorial);
        mPageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
        // The indicator gets one dot per page, matching the adapter count.
        mPageIndicator.setDotCount(PAGE_COUNT);
        mPageAdapter = new PageAdapter();
        mPagedView.setAdapter(mPageAdapter);
        mPagedView.setOnClickListener(this);
        // The same adapter object receives page-change callbacks so it can move the indicator
        // dots.
        mPagedView.setOnPageChangeListener(mPageAdapter);

        findViewById(R.id.user_guid_background).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        // Fills the arrays that getView reads by page position, so they must be set before any
        // page is built.
        initResources();
    }


    private void initResources() {
        Resources res = getContext().getResources();
        mTitles = new String[]{
                res.getString(R.string.dialog_user_guide_title_1),
                res.getString(R.string.dialog_user_guide_title_2),
                res.getString(R.string.dialog_user_guide_title_3)};

        // getDimension returns pixels, which is why getView applies these with COMPLEX_UNIT_PX.
        float titleTextSize = res.getDimension(R.dimen.user_guide_title_text_size);
        float titleTextSizeSmall = res.getDimension(R.dimen.user_guide_title_text_size_small);
        // The first page uses the larger title size; pages two and three use the smaller one.
        mTitlesTextSize = new float[]{
                titleTextSize,
                titleTextSizeSmall,
                titleTextSizeSmall
        };
        mText = new String[]{
                res.getString(R.string.dialog_user_guide_text_1),
                res.getString(R.string.dialog_user_guide_text_2),
                res.getString(R.string.dialog_user_guide_text_3)};
        mImageIds = new int[]{R.drawable.user_guide_tutorial_1,
                R.drawable.user_guide_tutorial_2,
                R.drawable.user_guide_tutorial_3};
    }

    @Override
    public void onClick(View v) {
        int which = v.getId();
        switch (which) {
            // Taps outside the guide close it only when setCancelable(true) was called.
            case R.id.background:
                if (cancelable) {
                    dismiss();
                }
                break;
            case R.id.user_guid_background:
                smoothScrollToNext();
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }

    /**
     * Does nothing until onCreate has assigned the paged view.
     */
    private void smoothScrollToNext() {
        if (mPagedView != null) {
            mPagedView.smoothScrollToNext();
        }
    }

    /**
     * Supplies the fixed tutorial pages and reacts to page changes. It holds no data items, so
     * getItem returns null and each id equals its position.
     */
    private class PageAdapter extends PagedAdapter implements PagedView.OnPagedViewChangeListener {

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled page view when one is given and keeps its child lookups in a
            // ViewHolder tag, so only newly inflated views call findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the root's XML layout params are not applied
                // here.
                convertView = mInflater.inflate(R.layout.dialog_item_tutorial, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // position must lie between 0 and PAGE_COUNT-1 because it indexes the arrays directly.
            holder.image.setImageResource(mImageIds[position]);
            holder.title.setText(mTitles[position]);
            // Per-page title sizes apply only when BaseUtils does not report a tablet; otherwise
            // the layout's size is kept.
            if (!BaseUtils.isTablet()) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitlesTextSize[position]);
            }
            holder.textView.setText(mText[position]);
            // Set on every bind, so a reused view gets a new listener in place of the old one;
            // tapping a page advances.
            convertView.setOnClickListener(new  View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    smoothScrollToNext();
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView title;
            TextView textView;
        }

        /**
         * Every page shares one layout, so there is one view type and it is always type 0.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Touch tracking needs no handling here; only page changes matter.
         */
        @Override
        public void onStartTracking(PagedView pagedView) {
        }

        @Override
        public void onStopTracking(PagedView pagedView) {
        }

        /**
         * Only newPage is used; for example, a swipe from page 0 to page 1 lights dot 1.
         */
        @Override
        public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
            if (mPageIndicator != null) {
                mPageIndicator.setActiveDot(newPage);
            }
        }

        /**
         * Left empty; the indicator changes only on onPageChanged.
         */
        @Override
        public void onPageStated(PagedView pagedView, int currentPage) {
        }
    }

    /**
     * Only records the flag checked when the background view is tapped.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
