/*
 * Loads and shows full-screen interstitial ads from Google Mobile Ads, Facebook Audience Network
 * or Unity Ads, picking the provider by comparing adType with type strings read from the "rough"
 * preferences. One path has loadAndShow load an ad and show it once loaded. The other has preload
 * load a second ad that isPreloadReady checks and showPreloaded shows later. Show requests bump
 * per-day "plat" counters, click or finish callbacks bump per-day "emotions" counters, and isAdDue
 * paces loads with an undated "whip" counter. When a wait is asked for, the oahu activity runs
 * first and onWaitResult calls showAd on RESULT_OK.
 */
package com.hd.spiderwallpaper.images.spider.bestpicture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.sql.Date;

/**
 * Static ad helper: all state is class-wide, so one load and show cycle at a time. setAdType and
 * loadSettings must run before loadAndShow, preload, showPreloaded or showLoaded, because those
 * compare adType against the type strings that loadSettings reads.
 */
public class courtyard {
    /**
     * Placement of the latest loadAndShow. Its listeners read this field when a click comes in,
     * not when the ad was requested, so a newer loadAndShow moves an older ad's clicks to the new
     * placement's key.
     */
    public static String loadPlacement;
    /**
     * Activity of the latest loadAndShow or preload. It is compared by class name in
     * isPreloadReady and showPreloaded, starts oahu in showLoaded, hosts Unity shows and reloads
     * prefs in the listeners.
     */
    private static Activity hostActivity;
    /**
     * Assigned only in showPreloaded, which starts oahu from it.
     */
    private static Activity currentActivity;
    /**
     * Google ad of the loadAndShow path. Each call replaces it, and release sets it to null.
     */
    private static com.google.android.gms.ads.InterstitialAd gmsInterstitial;
    public static com.google.android.gms.ads.InterstitialAd gmsInterstitialPreload;
    private static InterstitialAd fbInterstitial;
    private static InterstitialAd fbInterstitialPreload;
    private static AdRequest adRequest;
    /**
     * Assigned only in showPreloaded, yet isPreloadReady and showAd use it for their toasts.
     */
    private static Context appContext;
    /**
     * Reset to 0 only by the first loadSettings run. Both load methods raise it whether or not
     * their load succeeds.
     */
    private static int loadCount;

    /**
     * Lowercased by setAdType, while the three type strings are compared as stored, so a provider
     * only matches if its stored string is lowercase too.
     */
    private static String adType;
    /**
     * Chooses which ads showAd uses. showLoaded sets it to true, and showPreloaded sets it to
     * false.
     */
    private static boolean fromShowLoaded;
    /**
     * Activity of the latest load, used for toasts raised by the load listeners and as the Intent
     * context in showLoaded.
     */
    private static Context toastContext;
    public static String lastPlacement;
    public static String shownPlacement;

    /**
     * Handle to the "rough" file, reassigned by nearly every method and by the click listeners.
     * showAd reads whichever handle was stored last.
     */
    private static SharedPreferences prefs;
    /**
     * Plays the same role as loadPlacement, but for the listeners attached by preload.
     */
    public static String preloadPlacement;

    /**
     * Provider strings read from "monk", "incoming" and "cents", "" when absent. Every dispatch
     * tests Google first, then Facebook, then Unity, so if two strings are equal the earlier
     * branch wins.
     */
    private static String gmsType;
    private static String fbType;
    private static String unityType;

    /**
     * The four Unity ids are reset to "" at the start of each Unity load of their path, before the
     * adId is split.
     */
    public static String loadUnityGameId = "";
    public static String preloadUnityGameId = "";
    public static String loadUnityPlacementId = "";
    public static String preloadUnityPlacementId = "";
    /**
     * Stays null until loadSettings runs, and String.replace throws NullPointerException on a null
     * target, so no date key can be built before that.
     */
    private static String dateSeparator;
    /**
     * Shared by both show methods and onWaitResult, so a result is matched to whichever show
     * started oahu, not to a specific one.
     */
    private static int requestCode;
    /**
     * Default for every string read from prefs, and the replacement that removes the separator
     * from dates. It is null until loadSettings runs.
     */
    private static String empty;
    private static String episode;
    /**
     * Appended to logged and toasted error codes.
     */
    private static String logSuffix;



    /**
     * Lowercases the name, for example "Unity" becomes "unity". A null argument throws
     * NullPointerException.
     */
    public static void setAdType(String adType) {
        courtyard.adType = adType.toLowerCase();

    }

    /**
     * Runs its body only while fbType is null. The first run stores a non-null string there, so
     * later calls in the same process never reread the preferences.
     */
    public static void loadSettings(Activity main) {
        if (fbType==null) {
            prefs = main.getSharedPreferences ("rough", Context.MODE_PRIVATE);
            courtyard.loadCount = 0;
            empty = "";
            logSuffix = prefs.getString ("street", empty);
            episode = prefs.getString ("episode", empty);
            courtyard.fbType = prefs.getString ("incoming", empty);
            courtyard.gmsType = prefs.getString ("monk", empty);
            courtyard.unityType = prefs.getString ("cents", empty);
            // Every date key depends on this separator. It is set before the parse below, which
            // may throw, as later calls skip this block.
            courtyard.dateSeparator = "-";
            // Parses "hemachandra", falling back to the "episode" text. A stored "7" gives request
            // code 7, while unparseable text lets NumberFormatException reach the caller and
            // leaves requestCode at its initial 0.
            courtyard.requestCode = Integer.parseInt (prefs.getString ("hemachandra", episode));
        }
    }

    /**
     * Reads today's "plat" counter for a placement, which showPreloaded and showLoaded bump on each
     * show request. java.sql.Date prints yyyy-mm-dd in the default time zone, so stripping "-"
     * gives a per-day key such as "plat" + yyyymmdd + placement. The count restarts at 0 each local
     * day.
     */
    public static long showsToday(Activity s, String placement) {
        String date = "plat" + new Date (System.currentTimeMillis ()).toString ().replace (courtyard.dateSeparator, courtyard.empty) + placement;
        // Replaces the shared prefs handle as a side effect, which showAd later reads.
        prefs = s.getSharedPreferences ("rough", Context.MODE_PRIVATE);
        return (prefs.getLong (date, 0));
    }


    /**
     * Same key scheme as showsToday with the "emotions" prefix. It reads what the click and Unity
     * finish listeners bump, and gives 0 for a day with none.
     */
    public static long clicksToday(Activity s, String placement) {
        String date = "emotions" + new Date (System.currentTimeMillis ()).toString ().replace (courtyard.dateSeparator, courtyard.empty) + placement;
        prefs = s.getSharedPreferences ("rough", Context.MODE_PRIVATE);
        return (prefs.getLong (date, 0));
    }

    // Counts one more load for the placement and tells whether an ad is due now.
    public static Boolean isAdDue(Activity s, String placement, Long skippedLoads, Long loadInterval, Long drawLimit) {
        prefs = s.getSharedPreferences ("rough", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit ();
        // The incremented count is saved before the decision, so every call counts as a load even
        // when it returns false. The "whip" key carries no date, so it is never reset per day.
        final long longCount = prefs.getLong ("whip" + placement, 0) + 1;
        edit.putLong ("whip" + placement, longCount);
        edit.apply ();
        prefs = s.getSharedPreferences ("rough", Context.MODE_PRIVATE);
        // Read with default 0. With no stored value, a drawLimit of 0 can never pass because 0 < 0
        // is false.
        Long draw = (prefs.getLong ("stiff" + placement, 0));
        // Worked example with skippedLoads 2 and loadInterval 3: calls 1 and 2 return false, then
        // calls 3, 6, 9 and so on return true, while the "stiff" value stays below drawLimit.
        // A loadInterval of 0 throws ArithmeticException, and a null argument throws
        // NullPointerException on unboxing.
        final Long loadsAfterSkip = longCount - skippedLoads - 1;
        if ((longCount > skippedLoads) && (loadsAfterSkip % loadInterval == 0) && (draw < drawLimit)) {
            return true;
        }
        return false;
    }



    /**
     * Loads the ad that showLoaded shows (fromShowLoaded true). With the Google provider it is
     * shown as soon as it loads. With the Facebook provider it is shown on load without going
     * through showLoaded, so no "plat" count is taken.
     */
    public static void loadAndShow(final String adId, Activity activity, final Long waitMillis, final String placement) {
        // Runs before the try, so a null activity throws out to the caller instead of reaching the
        // toast handler.
        prefs = activity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
        try {
            hostActivity = activity;
            toastContext = activity;
            courtyard.loadPlacement = placement;
            courtyard.lastPlacement = placement;
            // isPreloadReady returns false until loadAndShow or preload has raised this count at
            // least once.
            loadCount = loadCount + 1;
            // If adType matches none of the three strings, nothing is loaded and nothing is
            // reported, unlike preload, which toasts "tarik".
            if (adType.equals (gmsType)) {
                gmsInterstitial = new com.google.android.gms.ads.InterstitialAd (activity);
                gmsInterstitial.setAdUnitId (adId);
                // Built fresh for each load and kept in a field that preload also uses.
                adRequest = new AdRequest.Builder ().build ();
                gmsInterstitial.setAdListener (new AdListener () {
                    public void onAdLoaded() {
                        // release can set this field to null while a load is pending, and then the
                        // loaded ad is not shown.
                        if (gmsInterstitial != null) {
                            // Goes through showLoaded so the show is counted and can be paced by
                            // oahu first.
                            showLoaded (hostActivity, waitMillis, placement);
                        }
                    }

                    public void onAdFailedToLoad(final int errorCode) {
                        System.out.println (errorCode + logSuffix);
                        // The "maize" flag gates every toast in this class. Errors are printed
                        // whether or not it is set.
                        if (prefs.getBoolean ("maize", false))
                            Toast.makeText (toastContext, errorCode + logSuffix, Toast.LENGTH_LONG).show ();
                    }

                    // Counts leaving the app as a click. It increments today's key for the current
                    // loadPlacement and also a total key whose suffix is the stored "random"
                    // string.
                    public void onAdLeftApplication() {
                        SharedPreferences.Editor edit = prefs.edit ();
                        final String date = new Date (System.currentTimeMillis ()).toString ();
                        final long longCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.loadPlacement, 0);
                        edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.loadPlacement, longCount + 1);
                        final long totalCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), 0);
                        edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), totalCount + 1);
                        edit.apply ();
                        // Reloads the handle from hostActivity, which by now is the latest loader
                        // and may differ from the activity that loaded this ad.
                        prefs = hostActivity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
                    }

                    public void onAdOpened() {
                    }

                    public void onAdClosed() {
                    }
                });
                gmsInterstitial.loadAd (adRequest);
            } else if (adType.equals (fbType)) {
                // Each call creates a new Facebook ad, and the previous one is neither destroyed
                // nor kept.
                fbInterstitial = new InterstitialAd (activity, adId);
                fbInterstitial.setAdListener (new InterstitialAdListener () {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (fbInterstitial != null) {
                            fbInterstitial.show ();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        System.out.println (adError.getErrorMessage ());
                        if (prefs.getBoolean ("maize", false))
                            Toast.makeText (toastContext, adError.getErrorMessage (), Toast.LENGTH_LONG).show ();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Same click bookkeeping as the Google branch, bumping the placement key
                        // and the "random" total for today.
                        SharedPreferences.Editor edit = prefs.edit ();
                        final String date = new Date (System.currentTimeMillis ()).toString ();
                        final long longCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.loadPlacement, 0);
                        edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.loadPlacement, longCount + 1);
                        final long totalCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), 0);
                        edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), totalCount + 1);
                        edit.apply ();
                        prefs = hostActivity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
                    }
                });
                fbInterstitial.loadAd ();
            } else if (adType.equals (unityType)) {
                // The Unity adId must be "gameId#placement". Any other number of parts loads
                // nothing and, with "maize" set, shows the "tarik" text.
                final String[] split = adId.split ("#");
                loadUnityGameId = "";
                loadUnityPlacementId = "";
                if (split.length == 2) {
                    courtyard.loadUnityGameId = split[0];
                    courtyard.loadUnityPlacementId = split[1];
                    // Initializes only when the placement is not ready. If it is already ready, no
                    // listener is set and nothing is shown here, because showing happens only in
                    // onUnityAdsReady.
                    if (!UnityAds.isReady (courtyard.loadUnityPlacementId))
                        UnityAds.initialize (hostActivity, loadUnityGameId, new IUnityAdsListener () {
                            @Override
                            public void onUnityAdsReady(String s) {
                                // The ready callback can fire for any placement, so only
                                // loadUnityPlacementId is shown.
                                if (s.equals (courtyard.loadUnityPlacementId))
                                    UnityAds.show (hostActivity, courtyard.loadUnityPlacementId);
                            }

                            @Override
                            public void onUnityAdsStart(String s) {
                            }

                            @Override
                            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                                // A completed view and an error finish both count under
                                // "emotions", while a skipped view counts nothing.
                                if (finishState == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor edit = prefs.edit ();
                                    final String date = new Date (System.currentTimeMillis ()).toString ();
                                    final long longCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.loadPlacement, 0);
                                    edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.loadPlacement, longCount + 1);
                                    final long totalCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), 0);
                                    edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), totalCount + 1);
                                    edit.apply ();
                                    prefs = hostActivity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
                                } else if (finishState == UnityAds.FinishState.SKIPPED) {
                                } else if (finishState == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor edit = prefs.edit ();
                                    final String date = new Date (System.currentTimeMillis ()).toString ();
                                    final long longCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.loadPlacement, 0);
                                    edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.loadPlacement, longCount + 1);
                                    final long totalCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), 0);
                                    edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), totalCount + 1);
                                    edit.apply ();
                                    prefs = hostActivity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                                System.out.println (s);
                                if (prefs.getBoolean ("maize", false))
                                    Toast.makeText (toastContext, s, Toast.LENGTH_LONG).show ();
                            }
                        }, prefs.getBoolean ("maize", false));
                } else {
                    if (prefs.getBoolean ("maize", false))
                        Toast.makeText (toastContext, prefs.getString ("tarik", empty), Toast.LENGTH_LONG).show ();
                }
            }
        } catch (Exception e) {
            // Any exception thrown while setting up the load ends here, so the caller never sees
            // it.
            System.out.println (e.getMessage ());

            if (prefs.getBoolean ("maize", false))
                Toast.makeText (toastContext, e.getMessage (), Toast.LENGTH_LONG).show ();
        }
    }

    /**
     * Preloads the second ad without showing it. isPreloadReady reports whether it is ready, and
     * showAd shows it when fromShowLoaded is false, which is after showPreloaded.
     */
    public static void preload(final String adId, Activity activity, final String placement) {
        prefs = activity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
        try {
            hostActivity = activity;
            toastContext = activity;
            courtyard.preloadPlacement = placement;
            courtyard.lastPlacement = placement;
            // isPreloadReady checks only that this count is above 0, not that the last load came
            // from preload.
            loadCount = loadCount + 1;
            if (adType.equals (gmsType)) {
                // Replaces the previous preloaded Google ad, so an earlier one can no longer be
                // shown or checked.
                gmsInterstitialPreload = new com.google.android.gms.ads.InterstitialAd (activity);
                gmsInterstitialPreload.setAdUnitId (adId);
                adRequest = new AdRequest.Builder ().build ();
                gmsInterstitialPreload.setAdListener (new AdListener () {
                    // Deliberately left empty: this ad waits for showPreloaded instead of showing
                    // on load.
                    public void onAdLoaded() {
                    }

                    public void onAdFailedToLoad(final int errorCode) {
                        // Failures on this path are logged under "stages" with logSuffix, while
                        // loadAndShow prints to stdout.
                        Log.e ("stages", errorCode + logSuffix);
                        if (prefs.getBoolean ("maize", false))
                            Toast.makeText (toastContext, errorCode + logSuffix, Toast.LENGTH_LONG).show ();
                    }

                    // Counts clicks under preloadPlacement, read when the click comes in, together
                    // with the shared "random" total.
                    public void onAdLeftApplication() {
                        SharedPreferences.Editor edit = prefs.edit ();
                        final String date = new Date (System.currentTimeMillis ()).toString ();
                        final long longCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.preloadPlacement, 0);
                        edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.preloadPlacement, longCount + 1);
                        final long totalCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), 0);
                        edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), totalCount + 1);
                        edit.apply ();
                        prefs = hostActivity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
                    }

                    public void onAdOpened() {
                    }

                    public void onAdClosed() {
                    }
                });
                gmsInterstitialPreload.loadAd (adRequest);
            } else if (adType.equals (fbType)) {
                // Replaces any earlier preloaded Facebook ad without destroying it.
                fbInterstitialPreload = new InterstitialAd (activity, adId);
                fbInterstitialPreload.setAdListener (new InterstitialAdListener () {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    // Left empty so the ad waits until showAd runs with fromShowLoaded false.
                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e ("stages", adError.getErrorMessage () + logSuffix);
                        if (prefs.getBoolean ("maize", false))
                            Toast.makeText (toastContext, adError.getErrorMessage (), Toast.LENGTH_LONG).show ();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        SharedPreferences.Editor edit = prefs.edit ();
                        final String date = new Date (System.currentTimeMillis ()).toString ();
                        final long longCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.preloadPlacement, 0);
                        edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.preloadPlacement, longCount + 1);
                        final long totalCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), 0);
                        edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), totalCount + 1);
                        edit.apply ();
                        prefs = hostActivity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
                    }
                });
                fbInterstitialPreload.loadAd ();
            } else if (adType.equals (unityType)) {
                final String[] split = adId.split ("#");
                preloadUnityGameId = "";
                preloadUnityPlacementId = "";
                // Unlike loadAndShow, an unmatched split here gives no toast. preloadUnityGameId
                // and preloadUnityPlacementId stay empty.
                if (split.length == 2) {
                    preloadUnityGameId = split[0];
                    preloadUnityPlacementId = split[1];
                    if (!UnityAds.isReady (preloadUnityPlacementId))
                        UnityAds.initialize (hostActivity, preloadUnityGameId, new IUnityAdsListener () {
                            @Override
                            public void onUnityAdsReady(String s) {
                            }

                            @Override
                            public void onUnityAdsStart(String s) {
                            }

                            @Override
                            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                                // Same finish bookkeeping as loadAndShow, keyed by
                                // preloadPlacement.
                                if (finishState == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor edit = prefs.edit ();
                                    final String date = new Date (System.currentTimeMillis ()).toString ();
                                    final long longCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.preloadPlacement, 0);
                                    edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.preloadPlacement, longCount + 1);
                                    final long totalCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), 0);
                                    edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), totalCount + 1);
                                    edit.apply ();
                                    prefs = hostActivity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
                                } else if (finishState == UnityAds.FinishState.SKIPPED) {
                                } else if (finishState == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor edit = prefs.edit ();
                                    final String date = new Date (System.currentTimeMillis ()).toString ();
                                    final long longCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.preloadPlacement, 0);
                                    edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + courtyard.preloadPlacement, longCount + 1);
                                    final long totalCount = prefs.getLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), 0);
                                    edit.putLong ("emotions" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), totalCount + 1);
                                    edit.apply ();
                                    prefs = hostActivity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                                System.out.println (s);
                                if (prefs.getBoolean ("maize", false))
                                    Toast.makeText (toastContext, s, Toast.LENGTH_LONG).show ();
                            }
                        }, prefs.getBoolean ("maize", false));
                }
            } else {
                // Reached only when adType matches no provider, and it reads "tarik" through
                // toastContext.
                if (prefs.getBoolean ("maize",false))
                    Toast.makeText (toastContext, toastContext.getSharedPreferences("rough",Context.MODE_PRIVATE).getString ("tarik",empty), Toast.LENGTH_LONG).show ();
            }
        } catch (Exception e) {
            System.out.println (e.getMessage ());
            Log.e ("stages", e.getMessage () + logSuffix);
            if (prefs.getBoolean ("maize", false))
                Toast.makeText (toastContext, e.getMessage (), Toast.LENGTH_LONG).show ();
        }
    }

    /**
     * True only when the activity passed in has the same class as the last loader, at least one
     * load happened, and the ad that preload loaded for the current provider is ready. Unmatched
     * or failing cases return false.
     */
    public static boolean isPreloadReady(Activity activity) {
        // Both null checks run before the class comparison, which would otherwise dereference a
        // null activity.
        if (hostActivity == null)
            return false;
        if (activity == null)
            return false;
        prefs = activity.getSharedPreferences ("rough", Context.MODE_PRIVATE);

        // Compares class names, not instances, so a new instance of the loader's activity class
        // still passes.
        if (!hostActivity.getLocalClassName ().equals (activity.getLocalClassName ()))
            return false;
        try {
            // A load that only failed still raises the count, so the provider checks below decide
            // readiness.
            if (loadCount == 0)
                return false;
            if (adType.equals (gmsType)) {
                if (gmsInterstitialPreload == null)
                    return false;
                // Reports ready only for the Google ad that preload loaded, never the one from
                // loadAndShow.
                return gmsInterstitialPreload.isLoaded ();
            } else if (adType.equals (fbType)) {
                if (fbInterstitialPreload == null)
                    return false;
                return fbInterstitialPreload.isAdLoaded ();
            } else if (adType.equals (unityType)) {
                // The Unity branch also clears loadAndShow's Unity ids as a side effect of this
                // check.
                loadUnityGameId = "";
                loadUnityPlacementId = "";
                return UnityAds.isReady (preloadUnityPlacementId);
            }
            // Reached only when adType matches no provider, such as before loadSettings has filled
            // the type strings.
            if (prefs.getBoolean ("maize", false))
                Toast.makeText (appContext, prefs.getString ("tarik", empty), Toast.LENGTH_LONG).show ();
            return false;
        } catch (Exception e) {
            Log.e ("stages", e.getMessage () + logSuffix);
            if (prefs.getBoolean ("maize", false))
                Toast.makeText (appContext, e.getMessage (), Toast.LENGTH_LONG).show ();
            return false;
        }
    }

    /**
     * Shows the ad that preload loaded, counted under "plat" for today. It does nothing, apart from
     * an optional toast, when called from an activity of a different class than the loader. A null
     * hostActivity ends up in the catch.
     */
    public static void showPreloaded(Activity activity, final long waitMillis, final String placement) {
        // Runs before the try, so a null activity throws to the caller.
        prefs = activity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
        // Set before anything can fail, so showAd always picks preload's ads after this call.
        fromShowLoaded = false;
        try {
            currentActivity = activity;
            courtyard.appContext = activity.getApplicationContext ();
            // The first check only toasts "expansion", and the second check returns. Together they
            // mean a mismatch does nothing apart from the optional toast.
            if (!hostActivity.getLocalClassName ().equals (courtyard.currentActivity.getLocalClassName ()))
                if (prefs.getBoolean ("maize", false))
                    Toast.makeText (appContext, prefs.getString ("expansion", empty), Toast.LENGTH_LONG).show ();
            if (!hostActivity.getLocalClassName ().equals (courtyard.currentActivity.getLocalClassName ()))
                return;
            courtyard.shownPlacement = placement;
            SharedPreferences.Editor edit = prefs.edit ();
            final String date = new Date (System.currentTimeMillis ()).toString ();
            // Bumps today's "plat" count for this placement and for the "random" total. For
            // example, two calls on the same day leave the placement key at 2.
            final long longCount = prefs.getLong ("plat" + date.replace (courtyard.dateSeparator, courtyard.empty) + placement, 0);
            edit.putLong ("plat" + date.replace (courtyard.dateSeparator, courtyard.empty) + placement, longCount + 1);
            final long totalCount = prefs.getLong ("plat" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), 0);
            edit.putLong ("plat" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), totalCount + 1);
            edit.apply ();
            // Rebinds prefs to currentActivity, so showAd later reads from this handle.
            prefs = currentActivity.getSharedPreferences ("rough", Context.MODE_PRIVATE);
            // A non-zero value first opens oahu for a result; onWaitResult shows the ad after
            // RESULT_OK. A value of 0 shows it at once.
            if (waitMillis != 0) {
                // The wait length goes in "suhas" and the stored "endurance" string goes along
                // with it. What oahu does with them is not shown here.
                final Intent intent = new Intent (appContext, oahu.class);
                intent.putExtra ("suhas", waitMillis);
                intent.putExtra ("endurance", prefs.getString ("endurance", empty));
                // requestCode comes from loadSettings. The host must forward onActivityResult to
                // onWaitResult, or the ad never shows.
                currentActivity.startActivityForResult (intent, requestCode);
            } else {
                // With no wait, showAd picks the preloaded ads because fromShowLoaded was set to
                // false above.
                showAd ();
            }
        } catch (Exception e) {
            Log.e ("stages", e.getMessage () + logSuffix);
            if (prefs.getBoolean ("maize", false))
                Toast.makeText (appContext, e.getMessage (), Toast.LENGTH_LONG).show ();
        }
    }

    /**
     * Counterpart of showPreloaded for the ad loaded by loadAndShow. It skips the activity-class
     * check and starts oahu from hostActivity rather than from s.
     */
    public static void showLoaded(final Activity s, long waitMillis, final String placement) {
        // Runs before the try, so a null s throws to the caller.
        prefs = s.getSharedPreferences ("rough", Context.MODE_PRIVATE);
        // Set before counting, so showAd uses loadAndShow's ads even if this call then fails.
        fromShowLoaded = true;
        try {
            shownPlacement = placement;
            // Counts this show request under today's "plat" keys before any ad is shown, so a
            // failed show still counts.
            SharedPreferences.Editor edit = prefs.edit ();
            final String date = new Date (System.currentTimeMillis ()).toString ();
            final long longCount = prefs.getLong ("plat" + date.replace (courtyard.dateSeparator, courtyard.empty) + placement, 0);
            edit.putLong ("plat" + date.replace (courtyard.dateSeparator, courtyard.empty) + placement, longCount + 1);
            final long totalCount = prefs.getLong ("plat" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), 0);
            edit.putLong ("plat" + date.replace (courtyard.dateSeparator, courtyard.empty) + prefs.getString ("random", courtyard.empty), totalCount + 1);
            edit.apply ();
            prefs = s.getSharedPreferences ("rough", Context.MODE_PRIVATE);
            if (waitMillis != 0) {
                // "sanchay" holds the "dangerous" value while oahu runs. showAd overwrites it
                // with "upgrade" just before showing.
                prefs.edit ().putString ("sanchay", prefs.getString ("dangerous", empty)).apply ();
                // The Intent is built with toastContext and started from hostActivity, both from
                // the latest load, not from s.
                final Intent intent = new Intent (toastContext, oahu.class);
                intent.putExtra ("suhas", waitMillis);
                intent.putExtra ("endurance", prefs.getString ("endurance", empty));
                hostActivity.startActivityForResult (intent, requestCode);
            } else {
                showAd ();
            }
        } catch (Exception e) {
            // Unlike the other catch blocks, this one neither logs nor prints.
            if (prefs.getBoolean ("maize", false))
                Toast.makeText (toastContext, e.getMessage (), Toast.LENGTH_LONG).show ();
        }
    }

    /**
     * Releases the current provider's ads. Google references are only dropped, while Facebook ads
     * are destroyed but their references kept. Unity has nothing to release. It returns early if
     * setAdType never ran.
     */
    public static void release(Activity main) {
        // Acts only on the current provider's ads, so ads loaded under an earlier adType are left
        // as they are.
        try {

            if (adType == null) {
                return;
            }

            if (adType.equals (gmsType)) {
                // Clearing the preload reference makes isPreloadReady return false until preload
                // runs again.
                if (gmsInterstitialPreload != null) {
                    gmsInterstitialPreload = null;
                }
                if (gmsInterstitial != null) {
                    gmsInterstitial = null;
                }
            } else if (adType.equals (fbType)) {
                if (fbInterstitialPreload != null) {
                    // The destroyed Facebook ads keep their references, so showAd can still reach
                    // them afterwards.
                    fbInterstitialPreload.destroy ();
                }
                if (fbInterstitial != null) {
                    fbInterstitial.destroy ();
                }
            } else if (adType.equals (unityType)) {
            } else {
                // Toasts "tarik" for an unknown adType. prefs may still be null here if no earlier
                // call set it.
                if (prefs.getBoolean ("maize", false))
                    Toast.makeText (main, prefs.getString ("tarik", empty), Toast.LENGTH_LONG).show ();
            }
        } catch (Exception e) {
            Log.e ("stages", e.getMessage ());
            if (prefs.getBoolean ("maize", false))
                Toast.makeText (main, e.getMessage (), Toast.LENGTH_LONG).show ();
        }
    }

    /**
     * Meant to get the host's activity result after oahu. Any other request code, or a result
     * other than RESULT_OK, leaves the ad unshown.
     */
    static void onWaitResult(final int reqCode, final int resCode, final Intent intent) {
        if (reqCode == requestCode) {
            if (resCode == Activity.RESULT_OK) {
                showAd ();
            }
        }
    }

    /**
     * Uses whatever prefs, adType and fromShowLoaded the latest showPreloaded or showLoaded call
     * left behind. A null ad is skipped silently, while Unity is always asked to show.
     */
    static void showAd() {
        try {
            // Read once before branching. Google and Facebook copy it to "sanchay" only when their
            // ad exists, while Unity always copies it.
            String upgrade = prefs.getString ("upgrade", empty);
            if (adType.equals (gmsType)) {
                // true means showLoaded ran last and loadAndShow's ads are used, false means
                // showPreloaded ran last and preload's ads are used.
                if (fromShowLoaded) {
                    if (gmsInterstitial != null) {
                        prefs.edit ().putString ("sanchay", upgrade).apply ();
                        gmsInterstitial.show ();
                    }
                } else {
                    if (gmsInterstitialPreload != null) {
                        prefs.edit ().putString ("sanchay", upgrade).apply ();
                        gmsInterstitialPreload.show ();
                    }
                }
            } else if (adType.equals (fbType)) {
                if (fromShowLoaded) {
                    if (fbInterstitial != null) {
                        prefs.edit ().putString ("sanchay", upgrade).apply ();
                        fbInterstitial.show ();
                    }
                } else {
                    if (fbInterstitialPreload != null) {
                        prefs.edit ().putString ("sanchay", upgrade).apply ();
                        fbInterstitialPreload.show ();
                    }
                }
            } else if (adType.equals (unityType)) {
                if (fromShowLoaded) {
                    prefs.edit ().putString ("sanchay", upgrade).apply ();
                    // Uses hostActivity, the latest loader, even when the show was requested from
                    // another activity.
                    UnityAds.show (hostActivity, loadUnityPlacementId);
                } else {
                    prefs.edit ().putString ("sanchay", upgrade).apply ();
                    // isPreloadReady clears only the loadAndShow Unity ids, so this preload
                    // placement id survives that check.
                    UnityAds.show (hostActivity, preloadUnityPlacementId);
                }
            } else {
                if (prefs.getBoolean ("maize", false))
                    Toast.makeText (appContext, prefs.getString ("tarik", empty), Toast.LENGTH_LONG).show ();
            }
        } catch (Exception e) {
            // Any failure, including a null adType or prefs, ends here, and the toast itself
            // depends on prefs.
            Log.e ("stages", e.getMessage ());
            if (prefs.getBoolean ("maize", false))
                Toast.makeText (appContext, e.getMessage (), Toast.LENGTH_LONG).show ();
        }
    }
}
