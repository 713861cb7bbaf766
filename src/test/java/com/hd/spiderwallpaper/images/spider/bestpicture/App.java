/*
 * Helpers shared by the tests. launch and next build activities from the intents the app itself
 * produces and idle the main looper so posted work finishes. prefs reads the "rough" preferences
 * that hook writes and expansys reads. localConfig, storeLocalConfig, putNode and readNode move a
 * shady config between the "sandra" preference and the database node whose path is built from two
 * preference values. installPlayServices registers the package, so later launches of hook reach
 * the database.
 */
package com.hd.spiderwallpaper.images.spider.bestpicture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Test helper: starts the app's activities as the system does and lets the main looper settle. */
final class App {
    private App() {
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("rough", 0);
    }

    /** Starts the launcher activity; preview decodes run when the main looper settles. */
    static ActivityController<hook> launch() {
        // Each AsyncTask's background work runs at once on the calling thread; its result still
        // goes through the main looper, which settle then drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Fails unless the manifest's launcher entry starts hook.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        if (!launch.getComponent().getClassName().equals(hook.class.getName())) {
            throw new AssertionError("the launcher starts " + launch.getComponent());
        }
        // setup drives create, start, resume and makes the window visible, as a normal launch
        // would.
        ActivityController<hook> controller = Robolectric.buildActivity(hook.class, launch).setup();
        settle();
        return controller;
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be taken once; a missing intent or another class fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T started = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return started;
    }

    /** The text of an activity whose content is one TextView. */
    static String text(Activity activity) {
        // Assumes the content holds one TextView as its first child, as expansys and oahu set it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    static void settle() {
        // idle runs only tasks due now; delayed posts such as oahu's finish need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The config stored under "sandra". */
    static shady localConfig() {
        return new Gson().fromJson(prefs().getString("sandra", ""), shady.class);
    }

    /** Stores the local config with the given rows, as an earlier sync would; returns its JSON. */
    static String storeLocalConfig(String rows) {
        // Only rows change; commit writes synchronously, so the next launch reads it.
        shady config = localConfig();
        config.rows = rows;
        String json = new Gson().toJson(config);
        prefs().edit().putString("sandra", json).commit();
        return json;
    }

    private static DatabaseReference node() {
        // The node path is the "tribute" value followed by the "fifteen" value.
        return FirebaseDatabase.getInstance().getReference(prefs().getString("tribute", "") + prefs().getString("fifteen", ""));
    }

    static void putNode(long revision, shady config) {
        // The node carries the revision in ibrahim and the config in autograph.
        enrolled node = new enrolled();
        node.ibrahim = revision;
        node.autograph = config;
        node().setValue(node);
    }

    static <T> T readNode(final Class<T> type) {
        // The listener fires when settle drains the looper; if no value arrives, get(0) throws.
        final List<T> read = new ArrayList<>();
        node().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                read.add(snapshot.getValue(type));
            }

            @Override public void onCancelled(DatabaseError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        settle();
        return read.get(0);
    }

    static void installPlayServices() {
        // A package named "com.google.android.gms" is enough for hook to see Play services.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(context().getPackageManager()).installPackage(info);
    }
}
