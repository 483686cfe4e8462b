/*
 * Shows a carousel of promotions laid out from a 1280-wide design scaled to the screen width: a
 * background, a figure, a play button, an image slider fed by PromoAdapter, a title, a description
 * and a page indicator, each placed by hand in onLayout. setData swaps the adapter and starts a
 * Handler-driven auto-advance every 5 seconds. Slider touches pause and resume the advance, and
 * onResume, onStop and dispose cancel or restart it. Each slider screen change refreshes the text
 * and indicator from the current Promotion. Slider clicks and play-button clicks hand that
 * Promotion to the PlayHelper given through setPlayer.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.R;
import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.ui.adapters.PromoAdapter;
import ru.valvonex.child.ui.controls.PromoIndicator;
import ru.valvonex.child.ui.controls.ViewSlider;
import ru.valvonex.child.utils.BitmapUtils;
import ru.valvonex.child.utils.FontUtil;

public class PromoView extends FrameLayout implements View.OnClickListener, PromoIndicator.IndicatorHandler,
		ViewSlider.ViewSliderObserver {
	/**
	 * Periodicity of switch between promo entries in auto-switch mode.
	 */
	private static final long PROMO_SWITCH_PERIOD = 5000;

	/**
	 * Design reference width in pixels; every coordinate below is in this 1280-wide space and is
	 * multiplied by scale (screen width / 1280) at layout time.
	 */
	private static final int DISIGN_W = 1280;
	private static final int BG_X = 12, BG_Y = 69, BG_W = 1033, BG_H = 476;
	private static final int IMG_X = 24, IMG_Y = 81, IMG_W = 624, IMG_H = 379;
	// Coords of boy image.
	private static final int BOY_X = 856, BOY_Y = 176, BOY_W = 297, BOY_H = 344;
	// Coords of play btn.
	private static final int PLAY_X = 668, PLAY_Y = 400, PLAY_W = 285, PLAY_H = 57;
	/**
	 * Title box is given as left/top/right/bottom rather than x/y/w/h; TITLE_SIZE is its text size
	 * in design pixels.
	 */
	private static final int TITLE_L = 670, TITLE_T = 100, TITLE_R = 920, TITLE_B = 240, TITLE_SIZE = 36;
	/**
	 * Description left, right and bottom are fixed, while its top floats between DESC_T_MIN and
	 * DESC_T_MAX depending on how many lines the title takes.
	 */
	private static final int DESC_L = 670, DESC_T_MIN = 140, DESC_T_MAX = 240, DESC_R = 920, DESC_B = 370, DESC_SIZE = 18;
	/**
	 * Number of dots the indicator is created with; it is fixed here and does not follow the
	 * adapter's item count.
	 */
	public static final int PROMO_COUNT = 7;
	private static final int INDICATOR_T = 510, INDICATOR_B = 530;

	private PromoAdapter mPromoAdapter;
	private ImageView mBg, mBoy, mImgBg;
	private ImageButton mPlayBtn;
	private ViewSlider mImageSlider;
	private TextView mTitle, mDesc;
	private PromoIndicator mIndicator;
	private PlayHelper mPlayer;
	private float scale;
	/**
	 * Static, so one 10x10 params object is shared by the children that use it across all
	 * instances; onLayout sets their bounds explicitly, so this size doesn't decide where they end
	 * up.
	 */
	private static FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);
	/**
	 * Created on the constructing thread, so the auto-switch Runnable runs on that thread's
	 * looper.
	 */
	private final Handler handler = new Handler();

	public PromoView(Context context) {
		super(context);
		init();
	}

	/**
	 * Must be called before the play button or a slider click can reach playCurrentPromo, which
	 * calls this helper without a null check; dispose clears it again.
	 */
	public void setPlayer(PlayHelper player){
		mPlayer = player;
	}

	/**
	 * Only toggles the play button; slider clicks still reach playCurrentPromo regardless of this
	 * state.
	 */
	public void setStateConnected(boolean state){
		mPlayBtn.setEnabled(state);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each child is placed from its design rectangle, with left and width truncated separately
		// and then summed; at scale 1.5 the background spans x 18 to 18+1549=1567.
		mBg.layout((int) (BG_X * scale), (int) (BG_Y * scale), (int) (BG_X * scale) + (int) (BG_W * scale),
				(int) (BG_Y * scale) + (int) (BG_H * scale));
		mBoy.layout((int) (BOY_X * scale), (int) (BOY_Y * scale), (int) (BOY_X * scale) + (int) (BOY_W * scale),
				(int) (BOY_Y * scale) + (int) (BOY_H * scale));
		mPlayBtn.layout((int) (PLAY_X * scale), (int) (PLAY_Y * scale), (int) (PLAY_X * scale) + (int) (PLAY_W * scale),
				(int) (PLAY_Y * scale) + (int) (PLAY_H * scale));
		mImgBg.layout((int) (IMG_X * scale), (int) (IMG_Y * scale), (int) (IMG_X * scale) + (int) (IMG_W * scale),
				(int) (IMG_Y * scale) + (int) (IMG_H * scale));
		mImageSlider.layout((int) (IMG_X * scale), (int) (IMG_Y * scale), (int) (IMG_X * scale) + (int) (IMG_W * scale),
				(int) (IMG_Y * scale) + (int) (IMG_H * scale));
		mTitle.layout((int) (TITLE_L * scale), (int) (TITLE_T * scale), (int) (TITLE_R * scale),
				(int) (TITLE_B * scale));

		// guess desc top position, taking title lines count into account
		final float defDescTop = TITLE_T * scale + mTitle.getLineCount()
				* mTitle.getLineHeight();
		// The guessed top is clamped to the design range, which at scale 1.5 is 210..360: a
		// two-line title with 54px lines gives 150+108=258, while an empty title gives 150, raised
		// to 210.
		mDesc.layout((int) (DESC_L * scale), (int) Math.max(DESC_T_MIN * scale,
						Math.min(DESC_T_MAX * scale, defDescTop)), (int) (DESC_R * scale),
				(int) (DESC_B * scale));
		// The indicator spans the full background width, in a strip between design y 510 and 530.
		mIndicator.layout((int) (BG_X * scale), (int) (INDICATOR_T * scale), (int) (BG_X * scale)
				+ (int) (BG_W * scale), (int) (INDICATOR_B * scale));
	}

	private void init() {
		final DisplayMetrics dispMetrics = getResources().getDisplayMetrics();
		final int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		// A 1920px-wide screen gives scale 1.5; screen height is not used, so vertical positions
		// are scaled by width as well.
		scale = screenWidth / (float) DISIGN_W;

		mBg = new ImageView(getContext());
		mBg.setLayoutParams(params);
		// The background bitmap is decoded at its scaled on-screen size, and dispose releases it
		// with setImageBitmap(null), matching how it was set.
		mBg.setImageBitmap(BitmapUtils.readRes(getResources(), R.drawable.promo_bg,
				(int) (BG_W * scale), (int) (BG_H * scale)));

		mBoy = new ImageView(getContext());
		mBoy.setId(R.id.promo_boy);
		mBoy.setLayoutParams(params);
		mBoy.setBackgroundResource(R.drawable.promo_boy);

		mPlayBtn = new ImageButton(getContext());
		mPlayBtn.setLayoutParams(params);
		mPlayBtn.setBackgroundResource(R.drawable.promo_play_btn);
		mPlayBtn.setId(R.id.promo_play_btn);
		// Routed to onClick, whose promo_play_btn branch plays the promo currently on the slider.
		mPlayBtn.setOnClickListener(this);

		mImgBg = new ImageView(getContext());
		mImgBg.setLayoutParams(params);
		mImgBg.setBackgroundResource(R.drawable.black);

		mImageSlider = new ViewSlider(getContext());
		mImageSlider.setId(R.id.promo_play_btn);
		mImageSlider.setClickable(true);
		// The slider reports touches, page changes and clicks back through the ViewSliderObserver
		// methods below, which drive auto-switch and the text fields.
		mImageSlider.setObserver(this);
		mImageSlider.setLayoutParams(new FrameLayout.LayoutParams((int) (IMG_W * scale),
				(int) (IMG_H * scale)));

		mTitle = new TextView(getContext());
		mTitle.setLayoutParams(new FrameLayout.LayoutParams((int) (TITLE_R * scale - TITLE_L * scale),
				(int) (TITLE_B * scale - TITLE_T * scale)));
		mTitle.setTextAppearance(getContext(), R.style.bigTitleStyle);
		mTitle.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
		mTitle.setTextColor(0xfffefefe);
		// setTextSize takes sp, so dividing the scaled design size by scaledDensity yields
		// 36*scale pixels; scale 1.5 with scaledDensity 2 gives 27sp, i.e. 54px.
		mTitle.setTextSize(TITLE_SIZE * scale / dispMetrics.scaledDensity);
		mTitle.setMaxLines(3);
		mTitle.setLineSpacing(1.0f, 1.0f);

		mDesc = new TextView(getContext());
		mDesc.setLayoutParams(new FrameLayout.LayoutParams((int) (DESC_R * scale - DESC_L * scale),
				(int) (DESC_B * scale - DESC_T_MIN * scale)));
		mDesc.setTextAppearance(getContext(), R.style.smallTitleStyle);
		mDesc.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));
		mDesc.setTextColor(0xfffefefe);
		mDesc.setTextSize(DESC_SIZE * scale / dispMetrics.scaledDensity);
		mDesc.setMaxLines(9);
		mDesc.setEllipsize(TextUtils.TruncateAt.END);
		mDesc.setLineSpacing(1.0f, 1.0f);

		// Registers this view as IndicatorHandler, so indicator navigation calls showNextPromo and
		// showPrevPromo.
		mIndicator = new PromoIndicator(getContext(), PROMO_COUNT, this);
		mIndicator.setId(R.id.promo_indicator);
		mIndicator.setOnClickListener(this);
		mIndicator.select(0);

		// Order of addView sets drawing order, with later views on top: the slider covers the
		// black mImgBg that has the same bounds, and the text and indicator sit over the
		// background.
		addView(mBg);
		addView(mBoy);
		addView(mPlayBtn);
		addView(mImgBg);
		addView(mImageSlider);
		addView(mTitle);
		addView(mDesc);
		addView(mIndicator);
	}

	/**
	 * Auto-switch is stopped and the old adapter disposed before anything else, so the switcher
	 * never runs against a disposed adapter; with a null list mPromoAdapter stays null, and the
	 * switcher, updateNonimageData and playCurrentPromo then return without acting.
	 */
	public synchronized void setData(List<Promotion> video) {
		cancelAutoSwitch();
		if (mPromoAdapter != null) {
			mPromoAdapter.dispose();
			mPromoAdapter = null;
		}
		if (video != null) {
			mPromoAdapter = new PromoAdapter(getContext(), video, (int) (IMG_W * scale),
					(int) (IMG_H * scale));
			mImageSlider.setAdapter(mPromoAdapter);
			updateNonimageData();
			scheduleAutoSwitch();
		}
	}

	/**
	 * Cancelling first keeps a single pending switch, since postDelayed would otherwise queue a
	 * second copy of the same Runnable.
	 */
	public void onResume() {
		cancelAutoSwitch();
		scheduleAutoSwitch();
	}

	public void onStop() {
		cancelAutoSwitch();
	}

	/**
	 * Stops the switcher, drops the player, releases images and the adapter, and detaches all
	 * children; the view is not meant for use afterwards, as playCurrentPromo would reach the null
	 * player.
	 */
	public void dispose() {
		cancelAutoSwitch();
		mPlayer = null;
		mBg.setImageBitmap(null);
		mBoy.setBackgroundResource(0);
		mPlayBtn.setBackgroundResource(0);
		mImgBg.setBackgroundResource(0);
		mImageSlider.setAdapter(null);
		if (mPromoAdapter != null) {
			mPromoAdapter.dispose();
			mPromoAdapter = null;
		}
		removeAllViews();
	}

	// OnClickListener ================================================

	@Override
	public void onClick(View view) {
		// Dispatches by view id; the indicator is also registered as a listener, but its id falls
		// to the default branch and does nothing.
		switch (view.getId()) {
		case R.id.promo_play_btn:
			playCurrentPromo();
			break;
		case R.id.promo_boy:
			IviChildApplication.getInst().showAdvTestPlayer(getContext());
			break;
		default:
			break;
		}
	}

	// IndicatorHandler ===============================================

	@Override
	public void showNextPromo() {
		// The slider's resulting screen change comes back through handleScreenChange, which
		// refreshes the text and indicator.
		mImageSlider.switchToNext();
	}

	@Override
	public void showPrevPromo() {
		mImageSlider.switchToPrev();
	}

	// ViewSliderObserver =============================================

	private void scheduleAutoSwitch() {
		// One-shot post; the switcher reposts itself on each run to make it periodic.
		handler.postDelayed(switcher, PROMO_SWITCH_PERIOD);
	}

	private void cancelAutoSwitch() {
		handler.removeCallbacks(switcher);
	}

	@Override
	public void handleTouchStart() {
		Log.i("PromoView", "handleTouchStart()");
		// Pausing during a touch keeps the timer from moving the slider under the user's finger;
		// handleTouchFinish restarts a full 5 s period.
		cancelAutoSwitch();
	}

	@Override
	public void handleTouchFinish() {
		Log.i("PromoView", "handleTouchFinish()");
		scheduleAutoSwitch();
	}

	@Override
	public void handleScreenChange() {
		Log.i("PromoView", "handleScreenChange() " + mImageSlider.getCurrentScreen());
		// Keeps title, description and indicator in step with the screen now shown, whether it
		// changed by swipe, indicator or timer.
		updateNonimageData();
	}

	@Override
	public void handleScreenClick() {
		Log.i("PromoView", "handleScreenClick() " + mImageSlider.getCurrentScreen());
		playCurrentPromo();
	}

	// ================================================================

	/**
	 * Starts auto-switch of promo entries.
	 */
	private final Runnable switcher = new Runnable() {
		// Reschedules before switching, so the cycle keeps running even while the list is empty or
		// the current index is out of range.
		public void run() {
			// schedule next switch
			scheduleAutoSwitch();

			// do switch if there are entries
			if((mPromoAdapter != null) && (mPromoAdapter.getCount() != 0)){
				final int adapatersCounter = mPromoAdapter.getCount();
				final int current = mImageSlider.getCurrentScreen();
				if ((current >= 0) && (current < adapatersCounter)) {
					// Wraps around: with 7 entries, current 6 goes back to 0, and any other index
					// advances by one.
					if (current == adapatersCounter - 1) {
						mImageSlider.switchTo(0);
					} else {
						mImageSlider.switchToNext();
					}
				}
			}
		}
	};

	/**
	 * Reads the slider's current index, bounds-checks it against the adapter, then copies that
	 * Promotion's Title and text into the views and selects the matching indicator dot.
	 */
	private void updateNonimageData() {
		if((mPromoAdapter == null) || (mPromoAdapter.getCount() == 0)) {
			return;
		}
		final int current = mImageSlider.getCurrentScreen();
		if ((current >= 0) && (current < mPromoAdapter.getCount())) {
			Promotion info = (Promotion) mPromoAdapter.getItem(current);
			if (info != null) {
				mTitle.setText(info.Title);
				mDesc.setText(info.text);
				mIndicator.select(current);
			}
		}
	}

	/**
	 * Same index lookup as updateNonimageData, then the current Promotion goes to mPlayer.
	 */
	private void playCurrentPromo() {
		if((mPromoAdapter == null) || (mPromoAdapter.getCount() == 0)) {
			return;
		}
		final int current = mImageSlider.getCurrentScreen();
		if ((current >= 0) && (current < mPromoAdapter.getCount())) {
			Promotion info = (Promotion) mPromoAdapter.getItem(current);
			if (info != null) {
				mPlayer.playPromo(info);
			}
		}
	}
}
