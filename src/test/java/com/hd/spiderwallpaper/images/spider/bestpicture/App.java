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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        if (!launch.getComponent().getClassName().equals(hook.class.getName())) {
            throw new AssertionError("the launcher starts " + launch.getComponent());
        }
        ActivityController<hook> controller = Robolectric.buildActivity(hook.class, launch).setup();
        settle();
        return controller;
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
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
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(context().getPackageManager()).installPackage(info);
    }
}
