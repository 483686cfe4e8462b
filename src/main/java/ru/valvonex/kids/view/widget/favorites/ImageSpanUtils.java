/*
 * Replaces every occurrence of a marker string in a text with an inline image span, choosing the
 * drawable from the SpanImage value that defines the marker.
 */
package ru.valvonex.kids.view.widget.favorites;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableString;

import ru.valvonex.child.R;
import ru.valvonex.kids.view.widget.StickerSpan;

public class ImageSpanUtils {
    public static void setImagesSpan(Context c, SpannableString s, String txt, SpanImage si) {
        int index = 0;
        // The scan resumes one character after each match, so overlapping markers are all found:
        // in "a##b" with "#" spans cover positions 1 and 2. A new bitmap is decoded for each
        // match.
        while (txt.indexOf(si.toString(), index) != -1) {
            index = txt.indexOf(si.toString(), index);
            StickerSpan span = new StickerSpan(c,
                    BitmapFactory.decodeResource(c.getResources(), getResourceId(si)));
            span.setDrawableOffset(0.25f);
            s.setSpan(span, index, index + si.toString().length(), 0);
            index++;
        }
    }

    /**
     * Each of the four enum values maps to a drawable; a null argument throws in the switch.
     */
    private static int getResourceId(SpanImage spanImage) {
        int resourceId = 0;
        switch (spanImage) {
            case SPACE:
                resourceId = R.drawable.span_image_space;
                break;
            case FAVORITE:
                resourceId = R.drawable.span_image_favorite;
                break;
            case SAD_SMILE:
                resourceId = R.drawable.span_image_sad_smile;
                break;
            case DOWNLOAD:
                resourceId = R.drawable.icon_download;
                break;
        }
        return resourceId;
    }
}
