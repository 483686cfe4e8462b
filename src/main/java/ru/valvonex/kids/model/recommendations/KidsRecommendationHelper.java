/*
 * Plugs the kids recommendation type into the generic RecommendationHelper. JSON objects become
 * KidsRecommendationInfo, and cached entries are read and written through the BaseRequester array
 * cache, keyed by selector and request parameters.
 */
package ru.valvonex.kids.model.recommendations;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.BaseRequester;
import ru.valvonex.framework.model.ICache;
import ru.valvonex.framework.model.RecommendationHelper;
import ru.valvonex.framework.model.RequestBuilder;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.database.Database;

public class KidsRecommendationHelper extends RecommendationHelper<KidsRecommendationInfo> {

    public KidsRecommendationHelper(ICache cache) {
        super(cache);
    }

    @Override
    protected KidsRecommendationInfo create(JSONObject object) throws JSONException {
        return new KidsRecommendationInfo(object);
    }

    @Override
    protected KidsRecommendationInfo getFromCache(String selector, RequestBuilder requestParams, long ttl) {
        KidsRecommendationInfo recommendation = null;
        try {
            // A null or empty cached array yields null, so nothing comes from cache. Any exception
            // in the read or in the id lookup is logged and also yields null.
            final ShortContentInfo[] content = BaseRequester.getDataArrayFromCache(selector, requestParams,
                    ttl, Database.getInstance(), ShortContentInfo.class);

            if (content != null && content.length > 0) {
                // The id is looked up under the selector string followed directly by the built
                // request parameters.
                final String id = Database.getInstance().getRecommendationId(selector + requestParams.build());
                recommendation = new KidsRecommendationInfo(id, content);
            }
        } catch (Exception e) {
            L.ee(e);
        }
        return recommendation;
    }

    @Override
    protected void saveToCache(String selector, RequestBuilder requestParams, KidsRecommendationInfo value, ICache cache) {
        if (value != null) {
            // The recommendation id is saved alongside the content array, so getFromCache can
            // rebuild the pair later.
            BaseRequester.saveDataArrayToCache(selector, value.recommendationId, requestParams, value.content, cache);
        }
    }
}
