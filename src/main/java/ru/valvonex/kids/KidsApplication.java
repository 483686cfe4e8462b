/*
 * Fills static resource-id fields of the framework and the video player with this app's own ids
 * when the process starts, then sets up the preferences store and the presenter. All of this runs
 * in onCreate after the parent's setup, so code that reads those fields later sees this app's
 * values.
 */
package ru.valvonex.kids;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.R;
import ru.valvonex.client.media.base.VideoPlayerResources;
import ru.valvonex.framework.FrameworkResources;
import ru.valvonex.kids.model.KidsStatisticLayer;
import ru.valvonex.kids.model.RemoteLayer;
import ru.valvonex.kids.model.VideoLayer;

/**
 * The application of the kids program: hands the shared resources to the framework and the
 * player, and starts the preferences and the message bus with the model layers.
 */
public class KidsApplication extends IviChildApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Each assignment copies one id from this app's generated R class into the matching static
        // field of FrameworkResources; a field left out here keeps whatever value it had before.
        FrameworkResources.R.string.is_tablet = R.string.is_tablet;
        FrameworkResources.R.string.poster_suffix = R.string.poster_suffix;
        FrameworkResources.R.string.error_connection = R.string.error_connection;
        FrameworkResources.R.style.AppThemeDialogLight = R.style.AppThemeDialogLight;
        FrameworkResources.R.id.open_context_menu_button = R.id.open_context_menu_button;
        FrameworkResources.R.id.main_page_title_back = R.id.main_page_title_back;
        FrameworkResources.R.id.main_page_title_left_page = R.id.main_page_title_left_page;
        FrameworkResources.R.id.input_search = R.id.input_search;
        FrameworkResources.R.drawable.title = R.drawable.title;
        FrameworkResources.R.layout.search_screen = R.layout.search_screen;
        // The same copying for the player's yes and no strings, one more string, and its quality
        // labels from 1080 down to low mobile.
        VideoPlayerResources.R.string.yes = R.string.yes;
        VideoPlayerResources.R.string.no = R.string.no;
        VideoPlayerResources.R.string.call_avd_owner_q = R.string.call_avd_owner_q;
        VideoPlayerResources.R.string.hd_1080_quality = R.string.hd_1080_quality;
        VideoPlayerResources.R.string.hd_720_quality = R.string.hd_720_quality;
        VideoPlayerResources.R.string.shq_quality = R.string.shq_quality;
        VideoPlayerResources.R.string.hi_quality = R.string.hi_quality;
        VideoPlayerResources.R.string.mid_quality = R.string.mid_quality;
        VideoPlayerResources.R.string.low_quality = R.string.low_quality;
        VideoPlayerResources.R.string.low_mobile_quality = R.string.low_mobile_quality;

        PreferencesManager.initInst(this);
        // Presenter gets the application and three model layer classes, passed as classes rather
        // than instances.
        Presenter.initInst(this, RemoteLayer.class, VideoLayer.class, KidsStatisticLayer.class);
    }
}
