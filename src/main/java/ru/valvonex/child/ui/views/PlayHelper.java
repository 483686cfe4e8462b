/*
 * Callback contract to start playing a catalog video or a promotion.
 */
package ru.valvonex.child.ui.views;

import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.data.Video;

public interface PlayHelper {
    public void playCatalog(Video video);
    public void playPromo(Promotion promo);
}
