package ru.valvonex.kids.utils;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;

/**
 * Two helpers over content values: finding a video in an array by id, and building the header line
 * that is stored back into a ShortContentInfo.
 */
public class ContentUtils {

    /**
     * The position of the video with v's id in videos, or -1 when it is not there.
     */
    public static int getVideoIndex(Video[] videos, Video v) {
        if (videos != null) {
            for (int i = 0; i < videos.length; i++) {
                // Null slots are skipped; v itself must not be null, as its id is read for each
                // slot.
                if (videos[i] != null && videos[i].id == v.id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Fills the line shown under the title: the year, and for a compilation its seasons count.
     */
    public static void getHeaderString(ShortContentInfo info) {
        final StringBuilder header = new StringBuilder();
        if (info.year > 0) {
            header.append(info.year);
        }
        if (!info.isVideo && info.seasons_count > 0) {
            if (header.length() > 0) {
                header.append(", ");
            }
            // E.g. no year and seasons_count 3 gives "сезонов: 3"; a year alone gives just the
            // year; neither gives an empty string.
            header.append("сезонов: ").append(info.seasons_count);
        }
        info.titleString = header.toString();
    }
}
