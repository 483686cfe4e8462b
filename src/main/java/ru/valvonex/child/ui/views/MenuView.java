/*
 * Side menu for a landscape-style screen whose size comes from a 1280-pixel-wide design scaled to
 * the real display width. Each child is placed by hand in doLayout at a width between a collapsed
 * and a full size. The six rows are icon buttons paired with text labels, plus an open/close text
 * toggle at the bottom. setActivity must run before any tap, because taps call IviChildApplication
 * with the held activity and clear the highlighted row when that call returns true. The menu key
 * and the toggle flip mIsOpened and start an open or close animator aimed at this view.
 */
package ru.valvonex.child.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;

import java.lang.ref.WeakReference;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.R;
import ru.valvonex.child.ui.activities.BaseFragmentActivity;
import ru.valvonex.child.utils.FontUtil;
import ru.valvonex.child.utils.OnMenuHandler;

public class MenuView extends FrameLayout implements View.OnClickListener, OnMenuHandler {

    /**
     * Sizes in design pixels; each is multiplied by mScale (display width / DISIGN_W) before use.
     */
    private static int DISIGN_W             = 1280;
    private static int SHADOW_DISIGN_W      = 98;
    private static int SHADOW_W             = 22;
    private static int BG_W                 = 327;
    private static int BG_H                 = 935;
    private static int MIN_W                = 120;
    private static int MAX_W                = 320;

    /**
     * One shared placeholder params object for every child; real positions come only from
     * doLayout, so these 10x10 sizes are never what is shown.
     */
    private static FrameLayout.LayoutParams
                                    params  = new FrameLayout.LayoutParams(10, 10);
    /**
     * Held weakly so the view does not keep the activity reachable; get() may return null after it
     * is collected, which the notify methods check.
     */
    private WeakReference<Activity> mActivityRef;
    private LayoutInflater          mInflater;
    private Animator                mOpenAnimation, mCloseAnimation;

    private ImageView               mShadow;
    private ImageView               mBg;
    private ImageButton             mMainBtn;
    private TextView                mMainText;
    private ImageButton             mGenreBtn;
    private TextView                mGenreText;
    private ImageButton             mSelectionsBtn;
    private TextView                mSelectionsText;
    private ImageButton             mGenderBtn;
    private TextView                mGenderText;
    private ImageButton             mAgeBtn;
    private TextView                mAgeText;
    private ImageButton             mSearchBtn;
    private TextView                mSearchText;
    private TextView                mStateBtn;

    /**
     * Fraction from 0 (collapsed) to 1 (full width); starting at 0 means setShrink(0) before any
     * other call does nothing.
     */
    private float                   mShrink = 0;
    private int                     mBgWidth;
    private int                     mBgHeight;
    private int                     mDeviceH = 0;
    private int                     mHeight = 0;
    private int                     mWidth;
    private int                     mBtnWidth;
    private int                     mStatebtnWidth;
    private float                   mScale;
    private boolean                 mIsOpened;

    public MenuView(Context context) {
        super(context);
        init();
    }

    public void setActivity(BaseFragmentActivity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
        activity.setMenuHandler(this);
    }

    /**
     * Width is interpolated and scaled, e.g. val 0.5 on a 1920-pixel-wide display (mScale 1.5)
     * gives (120 + 200*0.5) * 1.5 = 330 pixels.
     */
    public void setShrink(float val) {
        if (mShrink != val) {
            mShrink = val;
            float curr_w = (MIN_W + (MAX_W-MIN_W) * mShrink) * mScale;
            doLayout((int)curr_w);
            // Labels appear only near full width, so at val 0.9 they stay hidden and at 0.95 they
            // show.
            int i = mShrink > 0.9 ? View.VISIBLE : View.INVISIBLE;
            mMainText.setVisibility(i);
            mGenreText.setVisibility(i);
            mSelectionsText.setVisibility(i);
            mGenderText.setVisibility(i);
            mAgeText.setVisibility(i);
            mSearchText.setVisibility(i);
        }
    }

    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // Re-places children only when bounds change, using the full width when opened and the
        // collapsed width otherwise.
        if (changed)
            doLayout(mIsOpened ? (int)(MAX_W*mScale) : (int)(MIN_W*mScale));
    }

    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        mWidth = w;
        // Heights up to 80% of the smaller screen side are ignored, e.g. 576 on a 720-pixel side,
        // so the bottom rows keep their last accepted position.
        if (h > mDeviceH * 0.8)
            mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Smaller side of the screen, used only as the reference for accepting heights in
        // onSizeChanged.
        mDeviceH = Math.min(metrics.heightPixels, metrics.widthPixels);
        mScale = (float)metrics.widthPixels / DISIGN_W;
        // A square button is the collapsed width without the shadow strip: (120 - 22) * mScale,
        // e.g. 98 pixels at mScale 1.
        mBtnWidth = (int)(MIN_W * mScale - SHADOW_W * mScale);
        // setTextSize takes sp, so dividing pixels by scaledDensity gives label text about a third
        // of the button width.
        float textSize = mBtnWidth / metrics.scaledDensity / 3;

        mShadow = new ImageView(getContext());
        mShadow.setLayoutParams(params);
        mShadow.setBackgroundResource(R.drawable.menu_shadow);
        addView(mShadow);
        mBgWidth = (int)(BG_W*mScale);
        mBgHeight = (int)(BG_H*mScale);

        mBg = new ImageView(getContext());
        mBg.setLayoutParams(params);
        mBg.setBackgroundResource(R.drawable.menu_bg);
        addView(mBg);

        mMainBtn = createButton(R.id.menu_main_btn, R.drawable.menu_main_btn);
        mMainText = createText(R.id.menu_main_btn, R.string.menu_main, textSize, false);

        mGenreBtn = createButton(R.id.menu_genre_btn, R.drawable.menu_genre_btn);
        mGenreText = createText(R.id.menu_genre_btn, R.string.menu_genre, textSize, false);

        mSelectionsBtn = createButton(R.id.menu_selections_btn, R.drawable.menu_selections_btn);
        mSelectionsText = createText(R.id.menu_selections_btn, R.string.menu_selections, textSize, false);

        mGenderBtn = createButton(R.id.menu_gender_btn, R.drawable.menu_gender_btn);
        mGenderText = createText(R.id.menu_gender_btn, R.string.menu_gender, textSize, false);

        mAgeBtn = createButton(R.id.menu_age_btn, R.drawable.menu_age_btn);
        mAgeText = createText(R.id.menu_age_btn, R.string.menu_age, textSize, false);

        mSearchBtn = createButton(R.id.menu_search_btn, R.drawable.menu_search_btn);
        mSearchText = createText(R.id.menu_search_btn, R.string.menu_search, textSize, false);

        // mIsOpened is still false here, so the toggle starts with the open label.
        mStateBtn = createStateText(R.id.menu_state_btn, mIsOpened ? R.string.menu_close : R.string.menu_open, textSize*0.7f, true);
        // Measured text width plus one pixel makes up for the int cast truncating the fraction.
        mStatebtnWidth = (int)mStateBtn.getPaint().measureText(mStateBtn.getText().toString()) + 1;

        mOpenAnimation = AnimatorInflater.loadAnimator(getContext(), R.animator.open_menu);
        mCloseAnimation = AnimatorInflater.loadAnimator(getContext(), R.animator.close_menu);
    }

    @Override
    public void onClick(View v) {
        // Labels share their button's id, so tapping either the icon or its text runs the same
        // action.
        switch (v.getId()) {
            case R.id.menu_main_btn :
                notifyMain();
                break;
            case R.id.menu_genre_btn :
                notifyGenre();
                break;
            case R.id.menu_selections_btn :
                notifySelections();
                break;
            case R.id.menu_gender_btn :
                notifyGender();
                break;
            case R.id.menu_age_btn :
                notifyAge();
                break;
            case R.id.menu_search_btn :
                notifySearch();
                break;
            case R.id.menu_state_btn :
                changeState();
                break;
        }
    }

    /**
     * Selection is cleared only when the application reports the screen was shown.
     */
    private void notifyMain() {
        if (mActivityRef.get() != null &&  IviChildApplication.getInst().showCatalog(mActivityRef.get()))
            hideSelection();

    }

    private void notifyGenre() {
        if (mActivityRef.get() != null && IviChildApplication.getInst().showGenreSelect(mActivityRef.get()))
            hideSelection();
    }

    private void notifySelections() {
        if (mActivityRef.get() != null && IviChildApplication.getInst().showSelections(mActivityRef.get()))
            hideSelection();
    }

    private void notifyGender() {
        if (mActivityRef.get() != null && IviChildApplication.getInst().showGender(mActivityRef.get()))
            hideSelection();
    }

    private void notifyAge() {
        if (mActivityRef.get() != null && IviChildApplication.getInst().showAge(mActivityRef.get()))
            hideSelection();
    }

    private void notifySearch() {
        if (mActivityRef.get() != null && IviChildApplication.getInst().showSearch(mActivityRef.get()))
            hideSelection();
    }

    /**
     * Clears the highlight of all six rows; the select methods then highlight one row.
     */
    private void hideSelection() {
        mMainBtn.setSelected(false);
        mMainText.setSelected(false);
        mGenreBtn.setSelected(false);
        mGenreText.setSelected(false);
        mSelectionsBtn.setSelected(false);
        mSelectionsText.setSelected(false);
        mGenderBtn.setSelected(false);
        mGenderText.setSelected(false);
        mAgeBtn.setSelected(false);
        mAgeText.setSelected(false);
        mSearchBtn.setSelected(false);
        mSearchText.setSelected(false);
    }

    public void selectMain() {
        mMainBtn.setSelected(true);
        mMainText.setSelected(true);
    }

    public void selectGenre() {
        mGenreBtn.setSelected(true);
        mGenreText.setSelected(true);
    }

    public void selectSelections() {
        mSelectionsBtn.setSelected(true);
        mSelectionsText.setSelected(true);
    }

    public void selectGender() {
        mGenderBtn.setSelected(true);
        mGenderText.setSelected(true);
    }

    public void selectAge() {
        mAgeBtn.setSelected(true);
        mAgeText.setSelected(true);
    }

    public void selectSearch() {
        mSearchBtn.setSelected(true);
        mSearchText.setSelected(true);
    }

    /**
     * Only acts when opened, so repeated calls do not restart the close animation.
     */
    public void hide() {
        if (mIsOpened) {
            mIsOpened = false;
            mStateBtn.setText(R.string.menu_open);
            // The label text changed, so its width is measured again before the next doLayout.
            mStatebtnWidth = (int)mStateBtn.getPaint().measureText(mStateBtn.getText().toString()) + 1;
            doClose();
        }
    }

    private void changeState() {
        mIsOpened = !mIsOpened;
        mStateBtn.setText(mIsOpened ? R.string.menu_close : R.string.menu_open);
        mStatebtnWidth = (int)mStateBtn.getPaint().measureText(mStateBtn.getText().toString()) + 1;
        if (mIsOpened)
            doOpen();
        else
            doClose();
    }

    private void  doLayout(int widht) {
        // Right edge of the background, leaving the shadow strip to the right of it.
        int offset_x = (int) (widht - SHADOW_W*mScale);

        // Shadow spans the last SHADOW_DISIGN_W scaled pixels, e.g. 22..120 at width 120 and
        // mScale 1.
        mShadow.layout(widht - (int)(SHADOW_DISIGN_W*mScale), 0, widht, mBgHeight);
        // Background keeps its fixed width and is anchored on its right edge, so its left edge
        // goes negative when narrow (-229 at width 120, mScale 1) and it slides in as the width
        // grows.
        mBg.layout((int)(-mBgWidth + widht - SHADOW_W*mScale), 0,  offset_x, mBgHeight);
        mMainBtn.layout(0, 0, mBtnWidth, mBtnWidth);
        mMainText.layout(mBtnWidth, 0, widht, mBtnWidth);

        mGenreBtn.layout(0, mBtnWidth, mBtnWidth, 2 * mBtnWidth);
        mGenreText.layout(mBtnWidth, mBtnWidth, widht, 2 * mBtnWidth);

        mSelectionsBtn.layout(0, mBtnWidth * 2, mBtnWidth, 3 * mBtnWidth);
        mSelectionsText.layout(mBtnWidth, mBtnWidth * 2, widht, 3 * mBtnWidth);

        // Toggle is right-aligned inside the background with a gap of one sixth of a button.
        int stateBtnRight = (int)(widht - SHADOW_W*mScale) - mBtnWidth / 6;
        mStateBtn.layout(stateBtnRight - mStatebtnWidth, mHeight - mBtnWidth, stateBtnRight, mHeight);

        // Lower rows are stacked upward from mHeight: toggle in the last row, then search, age and
        // gender above it.
        mSearchBtn.layout(0, mHeight - mBtnWidth * 2, mBtnWidth, mHeight - mBtnWidth);
        mSearchText.layout(mBtnWidth, mHeight - mBtnWidth * 2, widht, mHeight - mBtnWidth);

        mAgeBtn.layout(0, mHeight - mBtnWidth * 3, mBtnWidth, mHeight - mBtnWidth * 2);
        mAgeText.layout(mBtnWidth, mHeight - mBtnWidth * 3, widht, mHeight - mBtnWidth * 2);

        mGenderBtn.layout(0, mHeight - mBtnWidth * 4, mBtnWidth, mHeight - mBtnWidth * 3);
        mGenderText.layout(mBtnWidth, mHeight - mBtnWidth * 4, widht, mHeight - mBtnWidth * 3);
    }

    private void doOpen() {
        // Target is set before every start because both animators act on this view.
        mOpenAnimation.setTarget(this);
        mOpenAnimation.start();
    }

    private void doClose() {
        mCloseAnimation.setTarget(this);
        mCloseAnimation.start();
    }

    private ImageButton createButton(int id, int res) {
        ImageButton btn = new ImageButton(getContext());
        btn.setId(id);
        btn.setLayoutParams(params);
        btn.setBackgroundResource(res);
        btn.setOnClickListener(this);
        addView(btn);
        return btn;
    }

    private TextView createText(int id, int stringRes, float textSize, boolean visible) {
        // Inflated without a parent, so the layout's root params are dropped and the shared params
        // apply after addView.
        TextView text = (TextView)mInflater.inflate(R.layout.menu_text, null);
        text.setId(id);
        text.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
        // Top padding of a third of the button pushes the text down within its row.
        text.setPadding(0, mBtnWidth / 3, 0, 0);
        text.setTextSize(textSize);
        text.setText(stringRes);
        // Every label is created hidden and shown later by setShrink.
        text.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
        text.setClickable(true);
        text.setOnClickListener(this);
        addView(text);
        return text;
    }

    private TextView createStateText(int id, int stringRes, float textSize, boolean visible) {
        // Same as createText but from a separate layout, and its callers pass visible true so the
        // toggle is shown at once.
        TextView text = (TextView)mInflater.inflate(R.layout.menu_state_text, null);
        text.setId(id);
        text.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
        text.setPadding(0, mBtnWidth / 3, 0, 0);
        text.setTextSize(textSize);
        text.setText(stringRes);
        text.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
        text.setClickable(true);
        text.setOnClickListener(this);
        addView(text);
        return text;
    }

    @Override
    public void handleMenuKey() {
        // The activity forwards the menu key here after setActivity registers this view, toggling
        // the menu like a tap on the toggle.
        changeState();
    }
}
