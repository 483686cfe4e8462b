/*
 * Overlay view that shows a download state as an image, a text and a button, inflated from a
 * layout the caller chooses. The constructor looks up the three children once. The setters then
 * change those views directly, so unlike the dialogs they take effect at once. Text is run through
 * ImageSpanUtils for three SpanImage kinds before it is shown.
 */
package ru.valvonex.kids.view;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.kids.view.widget.favorites.ImageSpanUtils;
import ru.valvonex.kids.view.widget.favorites.SpanImage;

public class DownloadsStateOverlay extends FrameLayout {

    private Button buySubscriptionBtn;
    private ImageView imageView;
    private TextView textView;

    public DownloadsStateOverlay(Context context, int resid) {
        super(context);
        // Inflated with no parent and then added, so the root gets FrameLayout's default params
        // rather than those in its XML.
        View view =  LayoutInflater.from(context).inflate(resid, null);
        addView(view);
        // Every layout passed in must contain image, text and buy_subscription_btn, because the
        // setters use these fields with no null checks.
        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        buySubscriptionBtn = (Button) findViewById(R.id.buy_subscription_btn);
    }

    public void setText(int resid) {
        String text = getContext().getString(resid);
        // One spannable is passed through three calls in turn, so spans of each kind build up on
        // the same text.
        SpannableString spannableString = new SpannableString(text);
        ImageSpanUtils.setImagesSpan(getContext(), spannableString, text, SpanImage.SAD_SMILE);
        ImageSpanUtils.setImagesSpan(getContext(), spannableString, text, SpanImage.DOWNLOAD);
        ImageSpanUtils.setImagesSpan(getContext(), spannableString, text, SpanImage.SPACE);
        textView.setText(spannableString);
    }

    public void setImageResource(int resid) {
        // Sets the background rather than the image source, so the drawable is drawn to the view's
        // bounds.
        imageView.setBackgroundResource(resid);
    }

    public void setButtonText(int resid) {
        buySubscriptionBtn.setText(resid);
    }

    public void setButtonVisibility(int visibility) {
        buySubscriptionBtn.setVisibility(visibility);
    }

    public void setImageClickListener(final OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    public void setButtonClickListener(final OnClickListener listener) {
        buySubscriptionBtn.setOnClickListener(listener);
    }

    public void setTextTopMargin(int marginTop) {
        // The cast requires the text view's parent to give it margin layout params. Setting the
        // params again triggers a new layout.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = marginTop;
        textView.setLayoutParams(layoutParams);

    }
}
