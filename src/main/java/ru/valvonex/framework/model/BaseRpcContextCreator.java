/*
 * Builds the request contexts that accompany playback statistics and ad calls. create(int)
 * supplies the application's default ad platform and platform to create(int, String, int), which
 * fills a fresh RpcContext from the content id, the device's user ids and a newly generated watch
 * id. The RpcAvdContext variant is derived from such a parent. It copies the parent's identity,
 * site and roll timings, then adds ad ids read from an IAdvDatabase, so the parent must already
 * carry its watch id.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class BaseRpcContextCreator {
    public static RpcAvdContext create(RpcContext parent, final int avdVideoId, IAdvDatabase database) {
        RpcAvdContext context = new RpcAvdContext();
        context.contentid = BaseIviJsonRpc.getContentId(parent.contentid);
        context.uid = parent.uid;
        context.iviuid = parent.iviuid;
        L.d("iviuid, create(avd):", parent.iviuid);
        context.watchid = parent.watchid;
        context.prerollTime = parent.prerollTime;
        context.midrollTime = parent.midrollTime;
        context.pauserollTime = parent.pauserollTime;
        context.site = parent.site;
        context.siteInt = parent.siteInt;
        context.avdVideoId = avdVideoId;
        // An avdVideoId of -1 means no ad video id is known, so the ad watch id is generated from
        // the parent's content id instead.
        context.avdWatchId = BaseIviJsonRpc.generateWatchId(avdVideoId == -1 ? parent.contentid : avdVideoId);
        context.campaignIds = database.getIds(parent.watchid, "campaign_id");
        context.orderIds = database.getIds(parent.watchid, "order_id");
        context.ids = database.getIds(parent.watchid, "id");
        // Only the previous-value lookups are guarded: a failure here is logged and those four
        // fields keep their defaults, while errors from the getIds calls above reach the caller.
        try {
            context.sitesPrev = database.getPrevious("site");
            context.camplationsPrev = database.getPrevious("campaign_id");
            context.ordersPrev = database.getPrevious("order_id");
            context.idsPrev = database.getPrevious("id");
        } catch (Exception e) {
            L.e(e);
        }
        return context;
    }

    public static RpcContext create(int contentId, String subsite, int subsiteInt) {
        RpcContext context = new RpcContext();
        context.contentid = BaseIviJsonRpc.getContentId(contentId);
        context.uid = BaseUtils.getUid();
        context.iviuid = BaseUtils.getIviUid();
        L.d("iviuid, create:", context.iviuid);
        context.watchid = BaseIviJsonRpc.generateWatchId(contentId);
        context.site = subsite;
        context.siteInt = subsiteInt;
        context.device = BaseUtils.getDeviceModel();
        return context;
    }

    public static RpcContext create(int contentId) {
        return create(contentId, BaseConstants.APP_INFO.getAdvPlatform(), BaseConstants.APP_INFO.getPlatform());
    }
}
