/*
 * Gives an AgeView its girl-themed images and button areas. initRes picks one of two sets of
 * button rectangles by Device.isLong, passes them to applayScale with mBgScale, loads the
 * background through mPool at the scaled design size, then creates four selectable images from the
 * default and pressed drawables of each button.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.graphics.Rect;

import ru.valvonex.child.R;
import ru.valvonex.child.utils.Device;

public class GirlAgeView extends AgeView{

    public GirlAgeView(Context context) {
        super(context);
    }
    
    @Override
    protected void initRes(){
        mBtns = Device.isLong(getContext()) ? new BtnParamsLong() : new BtnParamsNoLong();
        // Runs before the rectangles are passed to createSelectableImage below.
        mBtns.applayScale(mBgScale);
        mBg.setImageBitmap(mPool.add(getResources(), R.drawable.age_girl_bg, (int)(DISIGN_W * mBgScale), (int)(DISIGN_H * mBgScale)));
        mAge_6 = createSelectableImage(R.id.age_6_btn, R.drawable.girl_6_btn_default, R.drawable.girl_6_btn_down, mBtns.BTN_6);
        mAge_12 = createSelectableImage(R.id.age_12_btn, R.drawable.girl_12_btn_default, R.drawable.girl_12_btn_down, mBtns.BTN_12);
        mAge_16 = createSelectableImage(R.id.age_16_btn, R.drawable.girl_16_btn_default, R.drawable.girl_16_btn_down, mBtns.BTN_16);
        mAge_any = createSelectableImage(R.id.age_any_btn, R.drawable.girl_any_btn_default, R.drawable.girl_any_btn_down, mBtns.BTN_ANY);
    }
    
    /**
     * Rectangles in design coordinates for long screens; compared with BtnParamsNoLong they sit
     * about 80 units higher, e.g. BTN_12 top 113 against 193.
     */
    private static class BtnParamsLong extends BtnParams{
        protected BtnParamsLong() {
            BTN_6 = new Rect(121, 176, 497, 670);
            BTN_12 = new Rect(421, 113, 822, 670);
            BTN_16 = new Rect(770, 0, 1092, 669);
            BTN_ANY = new Rect(1054, 342, 1251, 670);
        }
    }
    
    /**
     * Rectangles in design coordinates for other screens; neighbouring buttons overlap
     * horizontally, e.g. BTN_6 ends at 498 while BTN_12 starts at 421.
     */
    private static class BtnParamsNoLong extends BtnParams{
        protected BtnParamsNoLong() {
            BTN_6 = new Rect(112, 257, 498, 751);
            BTN_12 = new Rect(421, 193, 822, 750);
            BTN_16 = new Rect(771, 80, 1093, 749);
            BTN_ANY = new Rect(1054, 423, 1251, 751);
        }
    }

}
