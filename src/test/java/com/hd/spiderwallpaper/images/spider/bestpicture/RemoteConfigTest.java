/*
 * Tests how hook reconciles the local config in "sandra" with the database node at launch. The
 * @Before launch seeds the preferences offline. Each test then installs Play services or not,
 * arranges the node and relaunches. It checks the node's revision, "sandra", the applied revision
 * in "sailing", and "maize", which turns on when the applied rows equal the "pushes" value.
 */
package com.hd.spiderwallpaper.images.spider.bestpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The config kept in step with the database, as hook does at each launch. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private long threshold;

    /** A first launch without Play services seeds the preferences and the local config. */
    @Before
    public void firstLaunchOffline() {
        // A fresh database instance, so no node from an earlier test exists.
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        App.launch();
        threshold = Long.parseLong(App.prefs().getString("takshak", ""));
    }

    @Test
    public void noNodePushesTheDefaultsAndAppliesTheLocalConfig() {
        // Local rows set to the "pushes" value, so a true "maize" later shows the local config was
        // applied.
        String local = App.storeLocalConfig(App.prefs().getString("pushes", ""));
        App.installPlayServices();

        App.launch();

        // With no node, hook writes one with revision threshold and rows from "beloved", while
        // "sandra" keeps the local config.
        enrolled pushed = App.readNode(enrolled.class);
        assertEquals(threshold, pushed.ibrahim);
        assertEquals(App.prefs().getString("beloved", ""), pushed.autograph.rows);
        assertEquals(local, App.prefs().getString("sandra", ""));
        assertTrue(App.prefs().getBoolean("maize", false));
    }

    @Test
    public void theNodeRevisionDecidesWhichConfigApplies() {
        App.installPlayServices();
        shady remote = App.localConfig();
        remote.rows = App.prefs().getString("pushes", "");

        // Another revision: fetched, stored and applied.
        App.putNode(threshold + 1, remote);
        App.launch();
        assertEquals(new Gson().toJson(remote), App.prefs().getString("sandra", ""));
        assertEquals(threshold + 1, App.prefs().getLong("sailing", 0));
        assertTrue(App.prefs().getBoolean("maize", false));

        // The same revision, or 999: the local config stays and is applied.
        shady other = App.localConfig();
        other.rows = App.prefs().getString("beloved", "");
        // Neither the same revision nor 999 replaces the config: "sandra" and "sailing" stay as
        // the first fetch left them.
        for (long revision : new long[] {threshold + 1, 999}) {
            App.putNode(revision, other);
            App.launch();
            assertEquals(new Gson().toJson(remote), App.prefs().getString("sandra", ""));
            assertEquals(threshold + 1, App.prefs().getLong("sailing", 0));
            assertTrue(App.prefs().getBoolean("maize", false));
        }
    }

    @Test
    public void withoutPlayServicesNothingRemoteHappensAndTheLocalConfigApplies() {
        String local = App.storeLocalConfig(App.prefs().getString("pushes", ""));
        shady remote = App.localConfig();
        remote.rows = App.prefs().getString("beloved", "");
        // The node exists, but without Play services hook does not read or write it.
        App.putNode(threshold + 1, remote);

        App.launch();

        // The node still has its own revision, while "sailing" stays at the seeded threshold.
        assertEquals(threshold + 1, App.readNode(enrolled.class).ibrahim);
        assertEquals(local, App.prefs().getString("sandra", ""));
        assertEquals(threshold, App.prefs().getLong("sailing", 0));
        assertTrue(App.prefs().getBoolean("maize", false));
    }
}
