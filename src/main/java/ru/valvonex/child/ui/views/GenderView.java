/*
 * Shows a three-way choice screen: a background image and three SelectableImageView buttons. Their
 * rectangles come from a 1280-wide design scaled to the screen width. On devices Device.isLong
 * reports as long, a separate rectangle set and a 720 design height are used; otherwise the height
 * is 800. Each select method marks exactly one button as selected. dispose recycles the
 * BitmapPool, disposes each button and removes all children.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.valvonex.child.R;
import ru.valvonex.child.ui.controls.SelectableImageView;
import ru.valvonex.child.utils.BitmapPool;
import ru.valvonex.child.utils.Device;

public class GenderView extends FrameLayout {
  /**
   * Static and not final: init rewrites DISIGN_H, so every GenderView shares the value set by the
   * most recently created one.
   */
  private static int DISIGN_W = 1280;
  private static int DISIGN_H = 800;

  private float mScale = 1;

  private ImageView mBg;
  private SelectableImageView mBoyBtn;
  private SelectableImageView mGirlBtn;
  private SelectableImageView mAnyBtn;

  /**
   * One pool backs the background load and is handed to each button, so dispose releases its
   * contents with a single recycle call.
   */
  private BitmapPool mPool;

  public GenderView(Context context) {
    super(context);
    init();
  }

  public SelectableImageView getBoyBtn() {
    return mBoyBtn;
  }

  public SelectableImageView getGirlBtn() {
    return mGirlBtn;
  }

  public SelectableImageView getAnyBtn() {
    return mAnyBtn;
  }

  public void dispose() {
    mPool.recycle();
    mBg.setImageBitmap(null);
    mAnyBtn.dispose();
    mBoyBtn.dispose();
    mGirlBtn.dispose();
    removeAllViews();
  }

  public void selectBoy() {
    mBoyBtn.setSelected(true);
    mGirlBtn.setSelected(false);
    mAnyBtn.setSelected(false);
  }

  public void selectGirl() {
    mBoyBtn.setSelected(false);
    mGirlBtn.setSelected(true);
    mAnyBtn.setSelected(false);
  }

  public void selectAny() {
    mBoyBtn.setSelected(false);
    mGirlBtn.setSelected(false);
    mAnyBtn.setSelected(true);
  }

  private void init() {
    mPool = new BitmapPool();
    DISIGN_H = Device.isLong(getContext()) ? 720 : 800;

    setId(R.id.gender_view);

    DisplayMetrics dms = getResources().getDisplayMetrics();
    mScale = (float)dms.widthPixels / DISIGN_W;

    BtnParams params;
    if(Device.isLong(getContext())) {
      params = new BtnParamsLong();
    } else {
      params = new BtnParamsNoLong();
    }
    params.applyScale(mScale);

    // onLayout ignores these 10x10 params and places the background at the full scaled design
    // size.
    LayoutParams bgParams = new FrameLayout.LayoutParams(10, 10);
    mBg = new ImageView(getContext());
    mBg.setLayoutParams(bgParams);
    mBg.setImageBitmap(mPool.add(getResources(), R.drawable.gender_bg, (int)(DISIGN_W * mScale), (int)(DISIGN_H * mScale)));
    addView(mBg);

    mBoyBtn = createSelectableImage(R.id.boy_btn, R.drawable.boy_btn_default, R.drawable.boy_btn_down, params.BOY);
    mGirlBtn = createSelectableImage(R.id.girl_btn,R.drawable.girl_btn_default, R.drawable.girl_btn_down, params.GIRL);
    mAnyBtn = createSelectableImage(R.id.any_btn, R.drawable.any_btn_default, R.drawable.any_btn_down, params.ANY);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    mBg.layout(0, 0, (int)(DISIGN_W * mScale), (int)(DISIGN_H * mScale));
    mBoyBtn.layout();
    mGirlBtn.layout();
    mAnyBtn.layout();
  }

  private SelectableImageView createSelectableImage(int id, int defa, int down, Rect rect) {
    SelectableImageView img = new SelectableImageView(getContext(), defa, down, this, rect, mPool);
    img.setId(id);
    return img;
  }

  private static class BtnParams {
    public Rect BOY;
    public Rect GIRL;
    public Rect ANY;

    /**
     * Compound assignment on the int fields multiplies in float and truncates back to int. At
     * scale 1.5, BOY's left 226 becomes 339 and its top 155 becomes 232 (from 232.5). Each view
     * builds new rectangles, so they are scaled once.
     */
    public void applyScale(float scale) {
      BOY.top *= scale; BOY.left *= scale; BOY.bottom *= scale; BOY.right *= scale;
      GIRL.top *= scale; GIRL.left *= scale; GIRL.bottom *= scale; GIRL.right *= scale;
      ANY.top *= scale; ANY.left *= scale; ANY.bottom *= scale; ANY.right *= scale;
    }
  }

  private static class BtnParamsLong extends BtnParams {
    /**
     * These rectangles sit about 30 design units higher than the other set, matching the shorter
     * 720 design height.
     */
    public BtnParamsLong() {
      BOY = new Rect(226, 125, 615, 669);
      GIRL = new Rect(567, 116, 1009, 670);
      ANY = new Rect(1013, 284, 1233, 669);
    }
  }

  private static class BtnParamsNoLong extends BtnParams {
    public BtnParamsNoLong() {
      BOY = new Rect(226, 155, 615, 699);
      GIRL = new Rect(567, 146, 1009, 700);
      ANY = new Rect(1013, 315, 1233, 700);
    }
  }
}
