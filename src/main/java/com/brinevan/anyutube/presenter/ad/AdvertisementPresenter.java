/*
 * Builds one request for the advertisement config, carrying only the platform constant, against
 * the server URL held by the application. The answer is requested as a String and handed unparsed
 * to the view's onAdvertisement.
 */
package com.brinevan.anyutube.presenter.ad;

import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.api.ApiConstant;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the advertisement config: the banners of every place, as JSON text.
 */
public class AdvertisementPresenter<V extends AdvertisementPresenter.AdvertisementView> extends KyoBasePresenter<V> {
    public AdvertisementPresenter(V view) {
        super(view);
    }

    public void getAdvertisement() {
        Map<String, String> params = new HashMap<>();
        params.put("platform", ApiConstant.API_PLATFORM);
        // The same API path is appended to the server URL and also passed on as request's second
        // argument.
        request(LinkApplication.getApplication().getServerUrl() + ApiConstant.API_GET_ADVERTISEMENT,
                ApiConstant.API_GET_ADVERTISEMENT, params, null, String.class, bean -> mView.onAdvertisement(bean));
    }

    public interface AdvertisementView {
        void onAdvertisement(Object o);
    }
}
