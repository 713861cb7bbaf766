// Stand-in for Unity Ads (no ad server here): initialising with a game id makes every placement
// ready; callbacks are posted on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT }

    private static final Set<String> asked = new LinkedHashSet<>();
    private static IUnityAdsListener listener;
    private static boolean ready;

    /**
     * testMode is ignored here, unlike Unity Ads, which serves test ads when it is set.
     */
    public static void initialize(Activity activity, final String gameId, final IUnityAdsListener listener, boolean testMode) {
        UnityAds.listener = listener;
        post(new Runnable() {
            @Override public void run() {
                if (gameId == null || gameId.isEmpty()) {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "No game id");
                    return;
                }
                ready = true;
                for (String placement : asked.toArray(new String[0])) {
                    listener.onUnityAdsReady(placement);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        asked.add(placementId);
        return ready;
    }

    /** Plays the placement through to its end. */
    public static void show(Activity activity, final String placementId) {
        if (!ready || listener == null) {
            return;
        }
        post(new Runnable() {
            @Override public void run() {
                listener.onUnityAdsStart(placementId);
                // Every show ends as COMPLETED at once, while Unity Ads can report SKIPPED or
                // ERROR.
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
