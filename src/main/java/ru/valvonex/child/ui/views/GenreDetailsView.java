/*
 * Builds a scrolling genre page scaled from a 1280x800 design to the screen width. A background
 * image fills the design area, and a ScrollView starting right of a 120-unit strip holds a
 * vertical column: a title, a news heading and grid, a popular heading and grid, and a loading
 * spinner. setNews and setPopular append videos to their grids in rows of mLineSize items,
 * resuming after the items already placed. Each touch on the scroll area checks whether the view
 * is near the bottom and, if so, calls the ScrollHandler. setPlayer should be called before any
 * list is set, because each new row receives the player held at the moment it is created.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.controls.ContentGrid;
import ru.valvonex.child.ui.controls.ContentLine;
import ru.valvonex.child.utils.BitmapUtils;
import ru.valvonex.child.utils.FontUtil;

public class GenreDetailsView extends FrameLayout implements View.OnTouchListener{
    /**
     * Width in design units of the left strip that the scroll area leaves uncovered; onLayout
     * starts mScroll at MENU_W * mScale.
     */
    private static final int MENU_W = 120;
    private static final int TEXT_Y = 10;
    private static final int TEXT_H = 77;
    /**
     * Design canvas size; every position and size here is multiplied by mScale, which is the
     * screen width divided by DISIGN_W.
     */
    private static final int DISIGN_W = 1280;
    private static final int DISIGN_H = 800;

    private FrameLayout.LayoutParams mParams;
    private LinearLayout mHolder;
    private ImageView mBg;
    private TextView mTitle;
    private TextView mNewsTitle;
    private TextView mPopularTitle;
    private ScrollView mScroll;
    private ContentGrid mNewsGrid;
    private ContentGrid mPopularGrid;
    private List<Video> mNews;
    private List<Video> mPopular;
    private PlayHelper mPlayer;
    /**
     * i is a loop index shared by both update methods, which are synchronized; mLineSize is the
     * number of items per row, from ContentLine.getMaxCount.
     */
    private int i, mLineSize;
    private float mScale;
    /**
     * Set in onSizeChanged; it gives the scroll area its height and is the page height in the
     * bottom check in onTouch.
     */
    private int mHeight;
    private int mLineHeight;
    private ProgressBar mLoader; 
    private ScrollHandler mHandler;

    public static interface ScrollHandler{
        public void handleBottomScroll();
    }

    public GenreDetailsView(Context context) {
        super(context);
        init();
    }
    
    /**
     * Clears the lists given to setNews and setPopular themselves, since they are kept by
     * reference, then detaches every child.
     */
    public void dispose(){
        mBg.setImageBitmap(null);
        mNewsGrid.dispose();
        mPopularGrid.dispose();
        mNews.clear();
        mPopular.clear();
        removeAllViews();
    }
    
    public void setPlayer(PlayHelper player){
        this.mPlayer = player;
    }

    public void setLoading(boolean isLoading) {
        mLoader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
    
    public int getLineSize(){
        return mLineSize;
    }
    
    public void setTitle(String title){
        mTitle.setText(title);
    }
    
    /**
     * The list is kept by reference; calling again with a longer list whose earlier items are
     * unchanged adds only the new tail.
     */
    public void setNews(List<Video> videos){
        mNews = videos;
        updateNewsList();
    }
    
    public void setPopular(List<Video> videos){
        mPopular = videos;
        updatePopularList();
    }
    
    public void setScrollHandler(ScrollHandler handler){
        this.mHandler = handler;
    }

    public synchronized void updateNewsList(){
        final int y = mScroll.getScrollY();
        // Counts the items already placed: full rows times mLineSize plus the last row's items,
        // e.g. 3 rows of 4 with 2 in the last gives (3-1)*4+2 = 10, so the loop starts at index
        // 10.
        i = mNewsGrid.size() > 0 ? (((mNewsGrid.size() - 1) * mLineSize) + mNewsGrid.lastElement().size()) : 0;
        
        // Both section headings appear as soon as there are any news items, even if the popular
        // list is still empty.
        if(mNews.size() > 0){
            showPartTitles();
        }

        for (;i<mNews.size();++i){
            // A new row is started when there is none yet or the last one already holds mLineSize
            // items.
            if (mNewsGrid.size() == 0 || mNewsGrid.lastElement().size() == mLineSize){
                mNewsGrid.add(new ContentLine(getContext(), mPlayer));
            }
            mNewsGrid.lastElement().addItem(mNews.get(i));
        }
        // Scrolls back to the position saved before rows were added.
        mScroll.smoothScrollTo(0, y);
    }

    public synchronized void updatePopularList(){
        final int y = mScroll.getScrollY();
        i = mPopularGrid.size() > 0 ? (((mPopularGrid.size() - 1) * mLineSize) + mPopularGrid.lastElement().size()) : 0;
        for (;i<mPopular.size();++i){
            if (mPopularGrid.size() == 0 || mPopularGrid.lastElement().size() == mLineSize){
                mPopularGrid.add(new ContentLine(getContext(), mPlayer));
            }
            mPopularGrid.lastElement().addItem(mPopular.get(i));
        }
        mScroll.smoothScrollTo(0, y);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed directly: the background at the scaled design size, and the scroll
        // area from the menu edge to the design's right edge, with the full view height.
        mBg.layout(0, 0, (int)(mScale * DISIGN_W), (int)(mScale * DISIGN_H));
        mScroll.layout((int)(MENU_W * mScale), 0, (int)(mScale * DISIGN_W), mHeight);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    private void init(){
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        mLineSize = ContentLine.getMaxCount(getContext());
        mLineHeight = ContentLine.getHeight(getContext());
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scale from screen width only, e.g. 1920 px gives 1.5.
        mScale = (float)metrics.widthPixels / (float)DISIGN_W;
        // Text size in sp: 80% of the scaled 77-unit title height in pixels, divided by
        // scaledDensity, e.g. 77*1.5*0.8 = 92.4 px at scaledDensity 2 gives 46.2 sp.
        final float sz = (TEXT_H * mScale * .8f) / metrics.scaledDensity;
        // Width of one grid cell, e.g. (1920 - 180) / 4 = 435 px for four items per row.
        int lineWidth = (int)(mScale * DISIGN_W - MENU_W * mScale) / mLineSize;
        final int w = ContentLine.getItemWidth(getContext(), mLineSize);
        // Half the gap between cell and item, plus 4, so headings line up with the left edge of
        // the first item.
        final int pad = (lineWidth - w) / 2 + 4;
        mParams = new FrameLayout.LayoutParams((int)(mScale * DISIGN_W), (int)(mScale * DISIGN_H));
        mBg = new ImageView(getContext());
        mBg.setLayoutParams(mParams);
        mBg.setImageBitmap(BitmapUtils.readRes(getResources(), R.drawable.genre_details_bg, (int)(mScale * DISIGN_W), (int)(mScale * DISIGN_H)));
        addView(mBg);
        
        mParams = new FrameLayout.LayoutParams((int)(mScale * DISIGN_W - MENU_W * mScale), ViewGroup.LayoutParams.WRAP_CONTENT);
        mScroll = new ScrollView(getContext());
        mScroll.setLayoutParams(mParams);
        mScroll.setOnTouchListener(this);
        addView(mScroll);
        
        mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHolder = new LinearLayout(getContext());
        mHolder.setOrientation(LinearLayout.VERTICAL);
        mHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        mHolder.setLayoutParams(mParams);
        mScroll.addView(mHolder);
        
        mTitle = (TextView)inflater.inflate(R.layout.genre_title_text, null);
        mTitle.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
        mTitle.setTextSize(sz);
        mTitle.setPadding(pad, (int)(TEXT_Y * mScale), 0, 0);
        mHolder.addView(mTitle);
        
        mNewsTitle = (TextView)inflater.inflate(R.layout.content_part_title, null);
        mNewsTitle.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
        mNewsTitle.setTextSize(sz * .6f);
        mNewsTitle.setPadding(pad, 0, 0, 0);
        mNewsTitle.setText(R.string.catalog_news);
        mHolder.addView(mNewsTitle);
        mNewsTitle.setVisibility(GONE);
        
        mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mNewsGrid = new ContentGrid(getContext(), mLineHeight);
        mNewsGrid.setLayoutParams(mParams);
        mHolder.addView(mNewsGrid);
        
        mPopularTitle = (TextView)inflater.inflate(R.layout.content_part_title, null);
        mPopularTitle.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
        mPopularTitle.setTextSize(sz * .6f);
        mPopularTitle.setPadding(pad, 0, 0, 0);
        mPopularTitle.setText(R.string.catalog_popular);
        mHolder.addView(mPopularTitle);
        mPopularTitle.setVisibility(GONE);
        
        mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopularGrid = new ContentGrid(getContext(), mLineHeight);
        mPopularGrid.setLayoutParams(mParams);
        mHolder.addView(mPopularGrid);
        
        // Spinner side is 1/35 of screen width, e.g. 54 px on a 1920 px screen.
        mParams = new FrameLayout.LayoutParams(metrics.widthPixels / 35, metrics.widthPixels / 35);
        mLoader = new ProgressBar(getContext());
        mLoader.setLayoutParams(mParams);
        mLoader.setIndeterminate(true);
        mHolder.addView(mLoader);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fires when the visible bottom is within a quarter screen of the column's end, e.g.
        // height 1200 and column 5000 trigger once scrollY reaches 3500; it can fire on every
        // event of a gesture, and handler exceptions are swallowed.
        if (mScroll.getScrollY() + mHeight >= mHolder.getHeight() - mHeight / 4 && mHandler != null){
            try{mHandler.handleBottomScroll();}catch(Exception e){}
        }
        // Returning false lets the ScrollView go on handling the touch and scroll normally.
        return false;
    }
    
    private void showPartTitles(){
        mNewsTitle.setVisibility(VISIBLE);
        mPopularTitle.setVisibility(VISIBLE);
    }
}
