/*
 * Drives the set-wallpaper flow under Robolectric and checks the downscaling it applies. Each flow
 * test opens a detail screen for an image URL, clicks the set-wallpaper menu item, waits for the
 * service to finish, then reads the system wallpaper and the notifications. A NotificationManager
 * shadow records every posted title in a static list, so the order of progress and result
 * notifications can be checked even after one is cancelled or replaced.
 */
package com.peldalia.noloc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.peldalia.noloc.Backend;
import com.peldalia.noloc.NolocTest;
import com.peldalia.noloc.R;
import com.peldalia.noloc.activities.DetailActivity;
import com.peldalia.noloc.start.AndroidHost;
import com.peldalia.noloc.transformations.DownscaleTransformation;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Config(shadows = {AndroidHost.UpNavigation.class, ApplyWallServiceTest.PostedNotifications.class})
public class ApplyWallServiceTest extends NolocTest {

    /** Keeps the title of every notification posted; Robolectric forgets a cancelled one. */
    @Implements(NotificationManager.class)
    public static class PostedNotifications extends ShadowNotificationManager {
        /**
         * Static and shared by all tests, so setWallpaperFrom clears it before each flow;
         * synchronized so that posting and the wait condition's reads stay consistent across
         * threads.
         */
        static final List<String> titles = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // Recorded before handing on, so the title stays listed even if the notification is
            // later cancelled.
            titles.add(shadowOf(notification).getContentTitle().toString());
            super.notify(tag, id, notification);
        }
    }

    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private Bitmap setWallpaperFrom(String url) throws Exception {
        PostedNotifications.titles.clear();
        DetailActivity detail = openDetail(url);
        shadowOf(detail).clickMenuItem(R.id.detail_set_wallpaper_menu_item);
        // Done once a notification has been posted and no service is left running, within 20000; a
        // failed wait fails the test.
        assertTrue(host.runUntil(() -> !PostedNotifications.titles.isEmpty() && host.services.isEmpty(), 20000));
        // Null when nothing was set as the system wallpaper.
        return shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void setAsWallpaperSetsTheDownscaledPhotoAndNotifies() throws Exception {
        Bitmap wall = setWallpaperFrom(Backend.png(2048, 1536).getString("url"));
        // 2048 by 1536 has its longer side brought to 1024, a factor of one half, giving 1024 by
        // 768.
        assertEquals(1024, wall.getWidth());
        assertEquals(768, wall.getHeight());
        assertEquals(List.of("Downloading wall...", "Wall downloaded"), PostedNotifications.titles);
        // Both titles were posted, but only the result notification remains in the manager.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Wall downloaded", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void aFailedDownloadSetsNothing() throws Exception {
        assertNull(setWallpaperFrom("http://localhost:1337/parse/files/YOUR_PARSE_APPLICATION_ID/missing.png"));
        assertEquals(List.of("Downloading wall..."), PostedNotifications.titles);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void downscaleBringsTheLongerSideToTheLimitAndKeepsSmallerImages() {
        DownscaleTransformation downscale = new DownscaleTransformation();
        Bitmap portrait = downscale.transform(Bitmap.createBitmap(1536, 2048, Bitmap.Config.ARGB_8888));
        assertEquals(768, portrait.getWidth());
        assertEquals(1024, portrait.getHeight());
        Bitmap landscape = downscale.transform(Bitmap.createBitmap(1100, 500, Bitmap.Config.ARGB_8888));
        assertEquals(1024, landscape.getWidth());
        // 1100 by 500 scales by 1024/1100, so the height is 500 × 1024 / 1100 = 465.45, held as
        // 465.
        assertEquals(465, landscape.getHeight());
        Bitmap small = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // 800 by 600 is within the limit on both sides, so the very same bitmap object comes back.
        assertSame(small, downscale.transform(small));
    }
}
