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
        FrameworkResources.R.string.is_tablet = R.string.is_tablet;
        FrameworkResources.R.string.poster_suffix = R.string.poster_suffix;
        VideoPlayerResources.R.string.yes = R.string.yes;
        VideoPlayerResources.R.string.no = R.string.no;

        PreferencesManager.initInst(this);
        Presenter.initInst(this, RemoteLayer.class, VideoLayer.class, KidsStatisticLayer.class);
    }
}
