/*
 * The start (see README): runs the app with Robolectric as its Android host against the backend
 * that stubs/backend starts. It launches the manifest's launcher activity and prints what the
 * gallery shows: its title, the drawer's rows and the tiles of the grid. Then it taps the first
 * tile, and in the detail screen it taps "Set as wallpaper", and prints the wallpaper and the
 * notifications that the app posted.
 */
package com.peldalia.noloc.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldalia.noloc.R;
import com.peldalia.noloc.activities.DetailActivity;
import com.peldalia.noloc.activities.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs as a JUnit test under Robolectric so that the app gets an Android runtime; the UpNavigation
 * shadow makes up navigation start the parent activity and finish the current one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidHost.UpNavigation.class)
public class NolocStart {

    /**
     * The host grants the manifest's permissions as it is built, before the launcher activity
     * starts.
     */
    private final AndroidHost host = new AndroidHost();

    @Test
    public void run() throws Exception {
        System.out.println("Started " + host.launch().getClass().getSimpleName());
        // Waits up to 30 seconds for the gallery to be on top with at least one laid-out tile; the
        // result is not checked, so a slow backend only leads to a shorter printout.
        host.runUntil(() -> host.top() instanceof GalleryActivity && tiles().getChildCount() > 0, 30000);
        // Runs the main loop for one more second before printing, so that work queued after the
        // first tiles appeared can finish.
        host.run(1000);
        printGallery((GalleryActivity) host.top());

        // With no tiles there is nothing to tap, so the run ends once the gallery is printed.
        if (tiles().getChildCount() == 0) return;
        tiles().getChildAt(0).performClick();
        // The detail screen counts as ready once its progress bar is gone.
        host.runUntil(() -> host.top() instanceof DetailActivity
                && host.top().findViewById(R.id.detail_progress_bar).getVisibility() == View.GONE, 30000);
        DetailActivity detail = (DetailActivity) host.top();
        System.out.println("\nDetail: " + detail.getIntent().getStringExtra(DetailActivity.EXTRA_PHOTO_URL)
                + " shown " + shown((ImageView) detail.findViewById(R.id.detail_image_view)));

        // After this tap the loop runs until exactly one notification is posted and its title is
        // "Wall downloaded"; other counts or titles keep it waiting for up to 30 seconds, and then
        // the state is printed whatever came of it.
        shadowOf(detail).clickMenuItem(R.id.detail_set_wallpaper_menu_item);
        Context context = RuntimeEnvironment.getApplication();
        WallpaperManager wallpaper = WallpaperManager.getInstance(context);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        host.runUntil(() -> shadowOf(notifications).size() == 1 && shadowOf(shadowOf(notifications)
                .getAllNotifications().get(0)).getContentTitle().equals("Wall downloaded"), 30000);
        // Reads the system wallpaper that the shadow recorded; null means that nothing was set.
        Bitmap wall = shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM);
        System.out.println("Wallpaper: " + (wall == null ? "not set" : wall.getWidth() + "x" + wall.getHeight()));
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + shadowOf(notification).getContentTitle()
                    + " / " + shadowOf(notification).getContentText());
        }
    }

    private RecyclerView tiles() {
        return (RecyclerView) host.top().findViewById(R.id.gallery_recycler_view);
    }

    /**
     * Row 0 of the drawer is printed as a header image instead of its item; the grid line puts the
     * adapter's count next to the number of tiles laid out, which can be fewer.
     */
    private static void printGallery(GalleryActivity gallery) {
        System.out.println("\nGallery, title: \"" + gallery.getSupportActionBar().getTitle() + "\"");
        ListView drawer = (ListView) gallery.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("  drawer row " + i + ": " + (i == 0 ? "[header image]" : drawer.getItemAtPosition(i)));
        }
        RecyclerView tiles = (RecyclerView) gallery.findViewById(R.id.gallery_recycler_view);
        System.out.println("  tiles in the grid: " + tiles.getAdapter().getItemCount()
                + ", laid out now: " + tiles.getChildCount());
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            System.out.println("  tile " + i + ": " + tile.getWidth() + "x" + tile.getHeight()
                    + " px, thumbnail " + shown((ImageView) tile));
        }
    }

    /**
     * Reports only whether the view holds any drawable, not which image it is.
     */
    private static String shown(ImageView view) {
        return view.getDrawable() == null ? "not loaded" : "loaded";
    }
}
