/*
 * Passes addCommonParams to the base RequestBuilder together with a callback. The callback puts
 * the app version under app_version and the platform under subsite.
 */
package ru.valvonex.kids.model;

import ru.valvonex.framework.model.RequestBuilder;
import ru.valvonex.framework.utils.BaseConstants;

public class CommonRequestBuilder extends RequestBuilder {


    public CommonRequestBuilder(boolean addCommonParams) {
        super(addCommonParams, new RequestBuilder.IRequestable() {
            @Override
            public void addCommon(RequestBuilder requestBuilder) {
                requestBuilder.putParametr("app_version", BaseConstants.APP_INFO.getVersion());
                requestBuilder.putParametr("subsite", BaseConstants.APP_INFO.getPlatform());
            }
        });
    }
}
