/*
 * Plays Android's part for the app under Robolectric: runs the main loop in real time and hands
 * each activity and service that the app starts on to the real class. The start (NolocStart) and
 * the tests run the app through it.
 */
package com.peldalia.noloc.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AndroidHost {

    /** Every intent handed on so far, activities and services, in order. */
    public final List<Intent> started = new ArrayList<>();
    /** The activities that run, oldest first. */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** The services that run. */
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** Android grants the permissions that the manifest asks for when it installs the app. */
    public AndroidHost() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                    app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the manifest's launcher activity and returns it. */
    public Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that the intent names and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        started.add(intent);
        activities.add(Robolectric.buildActivity((Class<Activity>) classOf(intent), intent).setup());
        return (T) top();
    }

    /** The newest activity that runs. */
    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** Runs the main loop until the condition holds; false if it did not within the time. */
    public boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    public void run(long millis) throws Exception {
        runUntil(() -> false, millis);
    }

    @SuppressWarnings("unchecked")
    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = android.getNextStartedActivity()) != null; ) start(intent);
        for (Intent intent; (intent = android.getNextStartedService()) != null; ) {
            started.add(intent);
            services.add(Robolectric.buildService((Class<Service>) classOf(intent), intent)
                    .create().startCommand(0, started.size()));
        }
        activities.removeIf(controller -> {
            if (!controller.get().isFinishing()) return false;
            controller.pause().stop().destroy();
            return true;
        });
        services.removeIf(controller -> {
            if (!shadowOf(controller.get()).isStoppedBySelf()) return false;
            controller.destroy();
            return true;
        });
        Thread.sleep(10);
    }

    /**
     * Android's part in up navigation, which Robolectric leaves undone: the activity finishes and
     * its parent starts. NolocStart and the tests name it in their @Config.
     */
    @Implements(Activity.class)
    public static class UpNavigation extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            activity.startActivity(upIntent);
            activity.finish();
            return true;
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
