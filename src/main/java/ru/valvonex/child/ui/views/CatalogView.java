/*
 * Builds the catalog screen. A background image is sized to a 1280x800 design scaled by screen
 * width. To the right of a 120-unit menu strip sits a vertical scroll area that stacks a promo
 * view, a news section, a popular section, a loading spinner and a no-connection message. setNews
 * and setPopular store a list and then append only the items not yet placed, in rows of
 * getLineSize items. Touches on the scroll area test whether the content is near its end and then
 * call the handler given to setScrollHandler. dispose clears the bitmaps, grids and lists and
 * detaches every child.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.controls.ContentGrid;
import ru.valvonex.child.ui.controls.ContentLine;
import ru.valvonex.child.utils.BitmapUtils;
import ru.valvonex.child.utils.FontUtil;

public class CatalogView extends FrameLayout implements View.OnTouchListener {
  /**
   * MENU_W, PROMO_H and TEXT_H are units of the 1280-wide design; each is multiplied by mScale
   * before use.
   */
  private static final int MENU_W = 120;

  private static final int PROMO_H = 567;
  private static final int TEXT_H = 77;

  private ImageView mBg;

  private static final int DISIGN_W = 1280;
  private static final int DISIGN_H = 800;

  /**
   * Screen width in pixels divided by 1280, so on a 1920-pixel-wide screen every design value is
   * multiplied by 1.5.
   */
  private float mScale;
  private int mLineHeight;
  private int mLineSize;

  private PlayHelper mPlayer;
  private ScrollView mScroll;
  private LinearLayout mHolder;
  private PromoView mPromo;
  private TextView mNewsTitle;
  private TextView mPopularTitle;
  private ContentGrid mNewsGrid;
  private ContentGrid mPopularGrid;
  private ProgressBar mLoader;
  private List<Video> mNews;
  private List<Video> mPopular;
  private GenreDetailsView.ScrollHandler mHandler;
  private View mNoConnText;
  /**
   * Height recorded in onSizeChanged; onLayout uses it for the scroll area and onTouch for the
   * near-bottom test, and it stays 0 until the first size change.
   */
  private int mHeight;

  public CatalogView(Context context) {
    super(context);
    init();
  }

  public void setLoading(boolean value) {
    mLoader.setVisibility(value ? View.VISIBLE : View.GONE);
  }

  public void setPlayHelper(PlayHelper player) {
    // Only the promo view receives the new helper; ContentLine rows already built keep the helper
    // they were constructed with, since the update methods read mPlayer only when starting a new
    // row.
    mPlayer = player;
    mPromo.setPlayer(mPlayer);
  }

  public int getLineSize() {
    return mLineSize;
  }

  public void setPromo(List<Promotion> promo) {
    mPromo.setData(promo);
  }

  public void setNews(List<Video> news) {
    // The list is kept by reference, so dispose's clear() also empties the caller's list.
    mNews = news;
    updateNewsList();
  }

  public void setPopular(List<Video> popular) {
    mPopular = popular;
    updatePopularList();
  }

  public void setScrollHandler(GenreDetailsView.ScrollHandler offsets) {
    mHandler = offsets;
  }

  /**
   * Index shared by both update methods; both are synchronized on this view, so one fill cannot
   * interleave with the other.
   */
  private int i;
  public synchronized void updateNewsList() {
    int savey = mScroll.getScrollY();
    // Counts the items already placed: full rows times the line size, plus the last row's count.
    // With a line size of 4, three rows and 2 items in the last row, i starts at 4*2+2 = 10, so a
    // 13-item list adds items 10 and 11 to the last row and item 12 to a new row.
    i = 0;
    if (mNewsGrid.size() > 0) {
      i += mLineSize * (mNewsGrid.size() - 1);
      i += mNewsGrid.lastElement().size();
    }
    // Both headings are revealed only from the news path, so popular data alone leaves them
    // hidden.
    if (mNews.size() > 0) {
      showPartTitles();
    }
    while(i < mNews.size()) {
      if (mNewsGrid.size() == 0 || mNewsGrid.lastElement().size() == mLineSize) {
        mNewsGrid.add(new ContentLine(getContext(), mPlayer));
      }
      mNewsGrid.lastElement().addItem(mNews.get(i));
      ++i;
    }
    // Adding rows changes the content height, so the position read before filling is scrolled back
    // to afterwards.
    mScroll.smoothScrollTo(0, savey);
  }

  public synchronized void updatePopularList() {
    int savey = mScroll.getScrollY();
    i = 0;
    if (mPopularGrid.size() > 0) {
      i += mLineSize * (mPopularGrid.size() - 1);
      i += mPopularGrid.lastElement().size();
    }
    while(i < mPopular.size()) {
      if (mPopularGrid.size() == 0 || mPopularGrid.lastElement().size() == mLineSize) {
        mPopularGrid.add(new ContentLine(getContext(), mPlayer));
      }
      mPopularGrid.lastElement().addItem(mPopular.get(i));
      ++i;
    }
    mScroll.smoothScrollTo(0, savey);
  }

  public void onResume() {
    mPromo.onResume();
  }

  public void onStop() {
    mPromo.onStop();
  }

  public void dispose() {
    mPromo.dispose();
    mBg.setImageBitmap(null);
    mNewsGrid.dispose();
    mPopularGrid.dispose();
    mNews.clear();
    mPopular.clear();
    removeAllViews();
  }

  public void setStateConnected(boolean value) {
    mPromo.setStateConnected(value);
    if (value) {
      mNoConnText.setVisibility(View.GONE);
    } else {
      // Offline, the spinner is hidden and the message at the end of the scroll content is shown.
      setLoading(false);
      mNoConnText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // super.onLayout is not called, so only the background and the scroll area are placed here. At
    // scale 1.5 the background spans 1920x1200 and the scroll area runs from x 180 to 1920.
    mBg.layout(0, 0, (int)(DISIGN_W * mScale), (int)(DISIGN_H * mScale));

    mScroll.layout((int)(MENU_W * mScale), 0, (int)(DISIGN_W * mScale), mHeight);
  }

  @Override
  protected void onSizeChanged(int w, int h, int ow, int oh) {
    mHeight = h;
    super.onSizeChanged(w, h, ow, oh);
  }

  @Override
  public boolean onTouch(View view, MotionEvent ev) {
    // Fires once the visible bottom comes within a quarter of the view height of the content end.
    // With mHeight 800 and a holder 2000 tall, it fires when scrollY reaches at least 2000 - 200 -
    // 800 = 1000.
    if (mScroll.getScrollY() + mHeight >= mHolder.getHeight() - mHeight / 4) {
      if (mHandler != null) {
        try {
          // Exceptions from the handler are caught and dropped, so they never leave the touch
          // callback.
          mHandler.handleBottomScroll();
        } catch (Exception ded) {
        }
      }
    }
    // Returning false leaves the event to the ScrollView, so scrolling still happens after the
    // check.
    return false;
  }

  private void showPartTitles() {
    mNewsTitle.setVisibility(View.VISIBLE);
    mPopularTitle.setVisibility(View.VISIBLE);
  }

  private void init() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    mLineSize = ContentLine.getMaxCount(getContext());
    mLineHeight = ContentLine.getHeight(getContext());

    DisplayMetrics dms = getResources().getDisplayMetrics();
    mScale = (float)dms.widthPixels / DISIGN_W;
    // Font size in sp that makes the text 48% of the 77-unit text band. At scale 1.5 and
    // scaledDensity 2, 77*1.5*0.48 = 55.44 px becomes 27.72, since setTextSize(float) takes sp.
    float fontSize = TEXT_H * mScale * 0.48f / dms.scaledDensity;

    LayoutParams params = new FrameLayout.LayoutParams((int)(DISIGN_W * mScale), (int)(DISIGN_H * mScale));
    mBg = new ImageView(getContext());
    mBg.setLayoutParams(params);
    mBg.setImageBitmap(BitmapUtils.readRes(getResources(), R.drawable.catalog_bg, (int)(DISIGN_W * mScale), (int)(DISIGN_H * mScale)));
    addView(mBg);

    mScroll = new ScrollView(getContext());
    mScroll.setLayoutParams(new FrameLayout.LayoutParams((int)(DISIGN_W * mScale - MENU_W * mScale), FrameLayout.LayoutParams.WRAP_CONTENT));
    mScroll.setOnTouchListener(this);
    addView(mScroll);

    mHolder = new LinearLayout(getContext());
    mHolder.setOrientation(LinearLayout.VERTICAL);
    mHolder.setGravity(Gravity.CENTER_HORIZONTAL);
    mHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    mScroll.addView(mHolder);

    mPromo = new PromoView(getContext());
    // mPlayer is still null here; setPlayHelper hands the real helper to the promo view later.
    mPromo.setPlayer(mPlayer);
    mPromo.setLayoutParams(new FrameLayout.LayoutParams((int)(DISIGN_W * mScale - MENU_W * mScale), (int)(PROMO_H * mScale)));
    mHolder.addView(mPromo);

    // Gap per column: the scroll width divided by the line size, minus one item's width. A 1740-px
    // width with 4 per line gives 435 per column; an item width of 400 would leave 35, so titles
    // get a left padding of 17 + 4 = 21.
    final int paddingLeft = (int)(DISIGN_W * mScale - MENU_W * mScale) / mLineSize - ContentLine.getItemWidth(getContext(), mLineSize);
    final int titleLeftPadding = paddingLeft / 2 + 4;

    mNewsTitle = (TextView)inflater.inflate(R.layout.content_part_title, null);
    mNewsTitle.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
    mNewsTitle.setTextSize(fontSize);
    mNewsTitle.setPadding(titleLeftPadding, 0, 0, 0);
    mNewsTitle.setText(R.string.catalog_news);
    mHolder.addView(mNewsTitle);
    mNewsTitle.setVisibility(View.GONE);

    mNewsGrid = new ContentGrid(getContext(), mLineHeight);
    mNewsGrid.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    mHolder.addView(mNewsGrid);

    mPopularTitle = (TextView)inflater.inflate(R.layout.content_part_title, null);
    mPopularTitle.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
    mPopularTitle.setTextSize(fontSize);
    mPopularTitle.setPadding(titleLeftPadding, 0, 0, 0);
    mPopularTitle.setText(R.string.catalog_popular);
    mHolder.addView(mPopularTitle);
    mPopularTitle.setVisibility(View.GONE);

    mPopularGrid = new ContentGrid(getContext(), mLineHeight);
    mPopularGrid.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    mHolder.addView(mPopularGrid);

    mLoader = new ProgressBar(getContext());
    // The spinner is a square one thirty-fifth of the screen width, e.g. 1920/35 = 54 px.
    mLoader.setLayoutParams(new FrameLayout.LayoutParams(dms.widthPixels / 35, dms.widthPixels / 35));
    mLoader.setIndeterminate(true);
    mHolder.addView(mLoader);

    mNoConnText = inflater.inflate(R.layout.no_conn_message, null);
    TextView text = (TextView)mNoConnText.findViewById(R.id.text);
    text.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
    text.setTextSize(fontSize * 0.6f);
    mHolder.addView(mNoConnText);
    mNoConnText.setVisibility(View.GONE);
  }
}
