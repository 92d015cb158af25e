/*
 * Wraps a Unity Ads rewarded show, passing the caller's data and url through to onUnityAdsListener
 * when the ad is completed, or reporting a skip when it is not.
 */
package com.brinevan.ads;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

/**
 * Shows rewarded ads and reports how they ended.
 */
public class UnityAdsEntity {
    private final Activity activity;
    private final onUnityAdsListener listener;

    public UnityAdsEntity(Activity activity, onUnityAdsListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Shows the placement's ad; false when no ad can be shown. */
    public boolean displayRewardedAd(String placementId, Object data, String url) {
        // Without an initialized SDK nothing is shown and the caller gets false at once; true only
        // means the show was requested, and the outcome arrives later through the listener.
        if (!UnityAds.isInitialized()) {
            return false;
        }
        UnityAds.show(activity, placementId, new UnityAds.IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowComplete(String placementId, boolean completed) {
                if (completed) {
                    listener.onUnityAdsShowCompleted(placementId, data, url);
                } else {
                    listener.onUnityAdsClickSkipped();
                }
            }

            @Override
            public void onUnityAdsShowFailure(String placementId, String message) {
            }
        });
        return true;
    }

    public interface onUnityAdsListener {
        void onUnityAdsReady(String placementId);

        void onUnityAdsShowCompleted(String placementId, Object paramsData, String paramsUrl);

        void onUnityAdsClickSkipped();
    }
}
