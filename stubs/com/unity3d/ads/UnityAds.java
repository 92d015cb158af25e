// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): it never initialises, so no ad is
// ever served; a show request reports failure on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public static boolean isInitialized() {
        return false;
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsShowFailure(placementId, "no ad service"));
    }

    public interface IUnityAdsShowListener {
        void onUnityAdsShowComplete(String placementId, boolean completed);

        void onUnityAdsShowFailure(String placementId, String message);
    }
}
