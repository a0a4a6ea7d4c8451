package com.peldalia.noloc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.parse.Parse;
import com.peldalia.noloc.activities.DetailActivity;
import com.peldalia.noloc.start.AndroidHost;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

/** Runs the app as the start does, through AndroidHost, against the running backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.UpNavigation.class)
public abstract class NolocTest {

    protected final AndroidHost host = new AndroidHost();
    protected final Context context = RuntimeEnvironment.getApplication();

    /** Opens the detail screen for the photo at the URL, as a tapped tile does. */
    protected DetailActivity openDetail(String url) {
        return host.start(new Intent(context, DetailActivity.class).putExtra(DetailActivity.EXTRA_PHOTO_URL, url));
    }

    /**
     * Robolectric makes a new application for each test, but the bus and Parse are static: the
     * activities leave the bus, and Parse is reset so that the next application can start it.
     */
    @After
    public void tearDown() throws Exception {
        for (ActivityController<? extends Activity> controller : host.activities) {
            controller.pause().stop().destroy();
        }
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
