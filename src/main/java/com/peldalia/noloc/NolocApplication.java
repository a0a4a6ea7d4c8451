/*
 * Starts the Parse backend once per process and sets up a single event bus that is shared by the
 * whole app. Crash reporting, the local datastore and the Photo and Category subclasses are set up
 * before Parse.initialize, as the Parse SDK requires. After that, a default ACL is set. The static
 * context and bus are read through getContext and getBus from anywhere in the app. A Toaster is
 * subscribed for the life of the process, so every DownloadStartedEvent shows a short toast.
 */
package com.peldalia.noloc;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.peldalia.noloc.events.DownloadStartedEvent;
import com.peldalia.noloc.models.Category;
import com.peldalia.noloc.models.Photo;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseCrashReporting;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class NolocApplication extends Application {

    private static Context context;
    private static MainThreadBus bus = null;
    private static Toaster toaster;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically so code without its own Context, such as the Toaster, can reach
        // resources.
        context = getApplicationContext();
        ParseCrashReporting.enable(this);
        Parse.enableLocalDatastore(this);
        ParseObject.registerSubclass(Photo.class);
        ParseObject.registerSubclass(Category.class);
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        ParseUser.enableAutomaticUser();
        ParseACL.setDefaultACL(new ParseACL(), true);

        // Add bus to send to activities
        // WARNING: need to unregister when activity destroyed
        // Ex: getBus().register(ACTIVITY) and getBus().unregister(ACTIVITY)
        toaster = new Toaster();
        // The Toaster is never unregistered, so the bus holds it for as long as the process lives.
        NolocApplication.getBus().register(toaster);
    }

    /**
     * Lazily creates one MainThreadBus on the first call and returns that same instance
     * afterwards.
     */
    public static Bus getBus() {
        if (bus == null) {
            bus = new MainThreadBus();
        }
        return bus;
    }

    public static Context getContext() {
        return context;
    }

    public static class MainThreadBus extends Bus {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void post(final Object event) {

            // Otto's default Bus only accepts posts on the main thread, so posts from other
            // threads are queued on the main Handler instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // MainThreadBus.super skips this override, so a queued event is delivered
                        // directly instead of going through the thread check again.
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }

    public class Toaster {
        @Subscribe
        public void onDownload(DownloadStartedEvent event) {
            Context context = NolocApplication.getContext();
            CharSequence text = context.getString(R.string.toast_download);
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }
}
