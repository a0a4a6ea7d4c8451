/*
 * Checks app-wide startup against the running backend. It covers Parse reaching the server with a
 * current user who can read new photos, and a download event on the bus showing a toast. It also
 * covers the splash screen handing over to the gallery at the 1500 ms mark while an app open is
 * recorded, and the confirm dialog showing.
 */
package com.peldalia.noloc;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.peldalia.noloc.activities.GalleryActivity;
import com.peldalia.noloc.activities.LandingActivity;
import com.peldalia.noloc.dialogs.ConfirmDialog;
import com.peldalia.noloc.events.DownloadStartedEvent;
import com.peldalia.noloc.models.Category;
import com.peldalia.noloc.models.Photo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

public class NolocApplicationTest extends NolocTest {

    @Test
    public void startSetsUpParseAgainstTheManifestsServerAndTheToasterOnTheBus() throws Exception {
        // Seeding makes sure that a "Sea" category exists, so the query must find it among
        // whatever else is stored.
        Backend.photos("Sea", 1);
        boolean found = false;
        for (Category category : ParseQuery.getQuery(Category.class).find()) {
            found |= "Sea".equals(category.getCategoryName());
        }
        assertTrue(found);
        assertNotNull(ParseUser.getCurrentUser());
        // A new Photo's ACL must already grant read access to the current user.
        assertTrue(new Photo().getACL().getReadAccess(ParseUser.getCurrentUser()));

        NolocApplication.getBus().post(new DownloadStartedEvent());
        assertEquals(context.getString(R.string.toast_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashRecordsAnAppOpenAndOpensTheGalleryAfter1500Ms() throws Exception {
        // Only AppOpened rows created after this instant count, so rows left by earlier runs
        // cannot satisfy the last check.
        String since = new JSONObject().put("createdAt", new JSONObject().put("$gt",
                new JSONObject().put("__type", "Date").put("iso", Instant.now().toString()))).toString();
        long launched = SystemClock.uptimeMillis();
        Activity landing = host.launch();
        assertTrue(landing instanceof LandingActivity);

        // Advances the clock to 1 ms before the 1500 ms mark, where nothing may have started yet;
        // the next 1 ms idle crosses the mark.
        ShadowLooper.idleMainLooper(launched + 1499 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(landing).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(host.runUntil(() -> host.top() instanceof GalleryActivity, 1000));
        assertTrue(landing.isFinishing());
        // The record may reach the backend later than the gallery appears, so the count is polled
        // for up to 10 seconds.
        assertTrue(host.runUntil(() -> Backend.count("AppOpened", since) > 0, 10000));
    }

    @Test
    public void confirmDialogShowsTheDefaultDialog() {
        // A bare platform Activity is enough to host the dialog fragment.
        Activity activity = Robolectric.setupActivity(Activity.class);
        new ConfirmDialog().show(activity.getFragmentManager(), "confirm");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
