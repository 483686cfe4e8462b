/*
 * Display data for a subscription promo: fixed title, message, subtitle and button texts, plus a
 * changeable image resource, divider value and reverse flag. The six-argument constructor
 * delegates to the full one with reverse set to false.
 */
package ru.valvonex.kids.model.value;

public class SubscriptionPromo {
    /**
     * Default for imageRes and divider. Both constructors overwrite it with whatever the caller
     * passes, including NONE itself.
     */
    public static final int NONE = -1;
    public final CharSequence title;
    public final CharSequence message;
    public final CharSequence subTitle;
    public final CharSequence button;
    public int divider = NONE;
    public int imageRes = NONE;
    /**
     * There is no getter for this flag, so callers read the public field directly.
     */
    public boolean reverse = false;

    /**
     * @param imageRes Image drawable res id.
     */
    public SubscriptionPromo(int imageRes, int dividerVisibity, CharSequence title, CharSequence message, CharSequence subTitle, CharSequence button, boolean reverse) {
        this.imageRes = imageRes;
        this.title = title;
        this.message = message;
        this.subTitle = subTitle;
        this.button = button;

        // The dividerVisibity argument is stored unchanged into divider.
        this.divider = dividerVisibity;
        this.reverse = reverse;
    }

    public SubscriptionPromo(int imageRes, int dividerVisibity, CharSequence title, CharSequence message, CharSequence subTitle, CharSequence button) {
        this(imageRes, dividerVisibity, title, message, subTitle, button, false);
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getDivider() {
        return divider;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getMessage() {
        return message;
    }

    public CharSequence getSubTitle() {
        return subTitle;
    }

    public CharSequence getButton() {
        return button;
    }



}
