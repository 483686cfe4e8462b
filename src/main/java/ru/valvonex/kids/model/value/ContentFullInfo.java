/*
 * Mutable holder that pairs a content item's short framework info with its kids recommendation
 * info; both fields start null until callers set them.
 */
package ru.valvonex.kids.model.value;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.model.recommendations.KidsRecommendationInfo;

public class ContentFullInfo {

    public ShortContentInfo contentInfo;
    public KidsRecommendationInfo recomendationInfo;

    public ContentFullInfo() {
    }
}
