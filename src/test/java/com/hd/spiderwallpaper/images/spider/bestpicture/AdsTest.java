/*
 * Tests the ad flow of hook and courtyard. Each test stores a config node in the database with a
 * revision above the applied one, relaunches hook so it takes that node, then walks the start
 * screen or gallery browsing until an oahu wait screen starts. It then checks which value lands in
 * "sanchay", the daily show and click counters, and the release of the preloaded ads. The
 * preferences and courtyard's static ad fields outlive each launch within a test, which is why
 * counters reach 2 across launches.
 */
package com.hd.spiderwallpaper.images.spider.bestpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Gallery;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.database.FirebaseDatabase;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Ads at start and while browsing, the providers, their counters and oahu. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The waitMillis given to florist; waitScreen idles half of it twice, so oahu must still be
     * open at 750 ms and finished at 1500 ms.
     */
    private static final long WAIT = 1500;
    /**
     * Seed value read after the offline first launch; launchWith passes it as commanders by
     * default, under which ads run, while startAdGates passes 0 to clear "sven".
     */
    private long threshold;
    /**
     * Keys for courtyard.showsToday and clicksToday: the tests count start-ad shows under reads,
     * browsing shows and clicks under excursion, and both kinds under random.
     */
    private String reads;
    private String excursion;
    private String random;

    /** A first launch without Play services seeds the preferences; then Play services arrive. */
    @Before
    public void firstLaunchOffline() {
        // A null FirebaseDatabase instance and UnityAds not ready mean no database node or Unity
        // state from an earlier test carries over.
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(UnityAds.class, "ready", false);
        // This launch runs before Play services exist, so hook only seeds the preferences;
        // RemoteConfigTest shows nothing remote happens then.
        App.launch();
        threshold = Long.parseLong(App.prefs().getString("takshak", ""));
        reads = App.prefs().getString("reads", "");
        excursion = App.prefs().getString("excursion", "");
        random = App.prefs().getString("random", "");
        // From here on every launch in the test finds Play services and reads the node that
        // launchWith stored.
        App.installPlayServices();
    }

    /** A florist string: daily caps, every call paced through, the provider named by its key. */
    private static String florist(long shows, long clicks, String typeKey, String id, long waitMillis) {
        // The provider type is the value stored under typeKey; a key with no stored value becomes
        // the type itself, which the "none" case relies on to name no provider.
        String type = App.prefs().getString(typeKey, typeKey);
        // Fields follow florist's order with skippedLoads 0, loadInterval 1 and drawLimit 1000, so
        // pacing lets every call through; florist(5, 5, "monk", "start/1", 1500) gives
        // "5,5,0,1,1000,<monk value>,start/1,1500".
        return shows + "," + clicks + ",0,1,1000," + type + "," + id + "," + waitMillis;
    }

    /** Puts a newer config node into the database and launches hook with it. */
    private ActivityController<hook> launchWith(String downing21, String downing22, long commanders, String rows) {
        // Starting from the local config keeps every other field as hook already has it; pharma 0
        // and very 2 give the pace the browsing test checks, first ad after 0 + 6 views, then
        // every 2 + 1 = 3.
        shady config = App.localConfig();
        config.commanders = commanders;
        config.pharma = 0;
        config.very = 2;
        config.rows = rows;
        config.downing21 = downing21;
        config.downing22 = downing22;
        // One above the applied revision in "sailing", so hook takes this node; RemoteConfigTest
        // shows an equal revision is not applied.
        App.putNode(App.prefs().getLong("sailing", 0) + 1, config);
        return App.launch();
    }

    private ActivityController<hook> launchWith(String downing21, String downing22) {
        // Defaults under which ads run: commanders at the seeded threshold and rows from
        // "beloved".
        return launchWith(downing21, downing22, threshold, App.prefs().getString("beloved", ""));
    }

    /** Gallery views, as its layout asks for them, until an activity starts; returns how many. */
    private static int browse(Activity activity, int most) {
        // Asks the adapter for positions 1, 2, … modulo the item count, settling after each so
        // hook's counting and ad loads run; returns the view at which an activity started, or -1
        // after most views.
        Gallery gallery = activity.findViewById(R.id.manaar);
        for (int views = 1; views <= most; views++) {
            gallery.getAdapter().getView(views % gallery.getCount(), null, gallery);
            App.settle();
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return views;
            }
        }
        return -1;
    }

    /** oahu waits out its time and returns RESULT_OK, which hook hands to courtyard. */
    private static void waitScreen(ActivityController<hook> host) {
        // hook is paused and stopped as when oahu covers it; oahu is then built from the intent
        // hook started.
        host.pause().stop();
        oahu wait = App.next(host.get(), oahu.class);
        assertEquals(App.prefs().getString("absorbing", null), App.text(wait));
        // Half of WAIT is not enough and the full WAIT is, so oahu's delay is the florist's
        // waitMillis and not zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WAIT / 2));
        assertFalse(wait.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WAIT / 2));
        assertTrue(wait.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wait).getResultCode());
        // RESULT_OK goes back to hook, which passes it on to courtyard; after resume, settling
        // runs the ad's posted show callbacks that set "sanchay".
        shadowOf(host.get()).receiveResult(wait.getIntent(), Activity.RESULT_OK, null);
        host.restart().resume();
        App.settle();
    }

    private static void click(Object ad) {
        // The ad's private listener field decides the provider: an AdListener gets
        // onAdLeftApplication, anything else is treated as a Facebook listener and gets
        // onAdClicked; both count as one click.
        Object listener = ReflectionHelpers.getField(ad, "listener");
        if (listener instanceof AdListener) {
            ((AdListener) listener).onAdLeftApplication();
        } else {
            ((InterstitialAdListener) listener).onAdClicked((com.facebook.ads.Ad) ad);
        }
        App.settle();
    }

    @Test
    public void startAdShowsAfterTheWaitScreenOrAtOnceAndIsCounted() {
        // With a wait time the ad waits for oahu, so until then "sanchay" still holds the
        // "dangerous" value.
        ActivityController<hook> host = launchWith(florist(5, 5, "monk", "start/1", WAIT), "");
        assertEquals(App.prefs().getString("dangerous", null), App.prefs().getString("sanchay", null));

        waitScreen(host);
        // One shown start ad is counted once under reads and once under random.
        assertEquals(App.prefs().getString("upgrade", null), App.prefs().getString("sanchay", null));
        assertEquals(1, courtyard.showsToday(host.get(), reads));
        assertEquals(1, courtyard.showsToday(host.get(), random));

        // waitMillis 0 skips oahu: nothing starts, the ad shows during launch and the same day's
        // count reaches 2.
        hook again = launchWith(florist(5, 5, "monk", "start/1", 0), "").get();
        assertNull(shadowOf(again).peekNextStartedActivity());
        assertEquals(App.prefs().getString("upgrade", null), App.prefs().getString("sanchay", null));
        assertEquals(2, courtyard.showsToday(again, reads));
    }

    @Test
    public void startAdGates() {
        // maxShows 1, so only one start ad per day.
        String ad = florist(1, 5, "monk", "start/1", WAIT);
        // rows equal to "pushes": error toasts on, no ads.
        hook debug = launchWith(ad, "", threshold, App.prefs().getString("pushes", "")).get();
        // rows set to the "pushes" value turns "maize" on and starts no ad.
        assertTrue(App.prefs().getBoolean("maize", false));
        assertNull(shadowOf(debug).peekNextStartedActivity());
        // commanders below every random slot: "sven" is cut, no ads.
        hook cut = launchWith(ad, "", 0, App.prefs().getString("beloved", "")).get();
        // commanders 0 clears "sven" and starts no ad.
        assertFalse(App.prefs().getBoolean("sven", true));
        assertNull(shadowOf(cut).peekNextStartedActivity());
        // One show a day allowed: the second launch of the day shows none.
        waitScreen(launchWith(ad, ""));
        // The previous launch used the single allowed show, so this one starts nothing.
        assertNull(shadowOf(launchWith(ad, "").get()).peekNextStartedActivity());
    }

    @Test
    public void isAdDueSkipsTheFirstCallsThenPacesUpToTheCap() {
        Activity activity = App.launch().get();
        // The placement from "gardner" and its stored "stiff" count; the calls below pass one more
        // than that count as the last argument.
        String placement = App.prefs().getString("gardner", "");
        long stiff = App.prefs().getLong("stiff" + placement, 0);
        // With arguments 2 and 3 the first two calls are not due, then every third one is: due on
        // calls 3, 6 and 9.
        boolean[] expected = {false, false, true, false, false, true, false, false, true};
        for (boolean due : expected) {
            assertEquals(due, courtyard.isAdDue(activity, placement, 2L, 3L, stiff + 1));
        }
        // Passing the stored count itself instead of one more makes every call false.
        assertFalse(courtyard.isAdDue(activity, placement, 2L, 3L, stiff));
        assertFalse(courtyard.isAdDue(activity, placement, 2L, 3L, stiff));
        assertFalse(courtyard.isAdDue(activity, placement, 2L, 3L, stiff));
    }

    @Test
    public void browsingShowsThePreloadedAdAfterPharmaPlusSixThenEveryVeryPlusOneViews() {
        ActivityController<hook> host = launchWith("", florist(5, 5, "monk", "browse/1", WAIT));
        // Launch has already counted some views, so the first ad needs 6 - launchViews more, for
        // pharma 0 + 6.
        int launchViews = host.get().viewCount;

        assertEquals(6 - launchViews, browse(host.get(), 50));
        waitScreen(host);
        assertEquals(App.prefs().getString("upgrade", null), App.prefs().getString("sanchay", null));
        assertEquals(1, courtyard.showsToday(host.get(), excursion));

        // The second resume preloaded the next ad.
        assertEquals(3, browse(host.get(), 50));
        waitScreen(host);
        assertEquals(2, courtyard.showsToday(host.get(), excursion));
    }

    @Test
    public void eachProviderShowsItsAdAndCountsEmotions() {
        // Pairs of provider type key and ad id; "cents" uses the "gameId#placement" form.
        String[][] providers = {{"monk", "browse/1"}, {"incoming", "browse_1"}, {"cents", "1234#video"}};
        for (String[] provider : providers) {
            ActivityController<hook> host = launchWith("", florist(5, 5, provider[0], provider[1], WAIT));
            long clicks = courtyard.clicksToday(host.get(), excursion);
            long allClicks = courtyard.clicksToday(host.get(), random);
            assertEquals(6 - host.get().viewCount, browse(host.get(), 50));
            waitScreen(host);
            assertEquals(provider[0], App.prefs().getString("upgrade", null), App.prefs().getString("sanchay", null));
            // "cents" gets no click call, yet the counts below still rise by one, so that
            // provider's show alone adds the click.
            if (!provider[0].equals("cents")) {
                // The ad courtyard preloaded: gmsInterstitialPreload for "monk",
                // fbInterstitialPreload for "incoming".
                click(ReflectionHelpers.getStaticField(courtyard.class, provider[0].equals("monk") ? "gmsInterstitialPreload" : "fbInterstitialPreload"));
            }
            assertEquals(provider[0], clicks + 1, courtyard.clicksToday(host.get(), excursion));
            assertEquals(provider[0], allClicks + 1, courtyard.clicksToday(host.get(), random));
        }
        // Today's clicks at the cap: nothing loads.
        hook capped = launchWith("", florist(5, providers.length, "monk", "browse/1", WAIT)).get();
        assertEquals(-1, browse(capped, 20));
        // A type that matches no provider loads nothing.
        hook none = launchWith("", florist(5, 5, "none", "browse/1", WAIT)).get();
        assertEquals(-1, browse(none, 20));
    }

    @Test
    public void backOnTheWaitScreenDropsTheAdAndDestroyReleasesTheAds() {
        // Both a start ad and a browsing ad, so destroy has a preloaded browsing ad to release.
        ActivityController<hook> host = launchWith(florist(5, 5, "monk", "start/1", WAIT), florist(5, 5, "monk", "browse/1", WAIT));
        host.pause().stop();
        oahu wait = App.next(host.get(), oahu.class);

        // Back before the wait ends yields RESULT_CANCELED.
        wait.onBackPressed();
        assertTrue(wait.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wait).getResultCode());
        shadowOf(host.get()).receiveResult(wait.getIntent(), Activity.RESULT_CANCELED, null);
        App.settle();
        // "sanchay" keeps the "dangerous" value, so the dropped start ad was never shown.
        assertEquals(App.prefs().getString("dangerous", null), App.prefs().getString("sanchay", null));

        // The browsing ad preloaded at launch is loaded until hook is destroyed, which sets the
        // static field to null.
        assertTrue(courtyard.gmsInterstitialPreload.isLoaded());
        host.destroy();
        assertNull(courtyard.gmsInterstitialPreload);
    }
}
