/*
 * Passes statistics messages to the framework StatisticLayer while a network is available.
 * Otherwise it stores messages of one kind in the offline statistics provider.
 */
package ru.valvonex.kids.model;

import android.os.Message;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.StatisticLayer;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.model.database.OfflineStatisticsProvider;

@Presenter.ModelLayer
public class KidsStatisticLayer extends StatisticLayer {

    public KidsStatisticLayer() {
        super();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return BaseUtils.isNetworkAvailable(mContext) ? super.handleMessage(msg) : handleOffline(msg);
    }

    // Без сети события статистики сохраняются для последующей отправки
    private boolean handleOffline(Message msg) {
        // Only messages whose what is 6117 are stored; any other message is dropped while offline.
        switch (msg.what) {
            case 6117:
                OfflineStatisticsProvider.addEvent(msg.what, msg.getData());
                break;
            default:
                break;
        }
        // Returns false for every offline message, stored or not, whereas online the result comes
        // from the base layer.
        return false;
    }

}
