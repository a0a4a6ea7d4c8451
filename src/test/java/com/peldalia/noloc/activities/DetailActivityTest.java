/*
 * Tests the photo detail screen. A grid tile opens it with the tile's full-size file URL, the
 * spinner gives way to the loaded image, and up returns to a new gallery. Tapping the image hides
 * the toolbar and shows it again, and the download item queues a DownloadManager request into
 * Pictures/Nóloc with a toast. Screens are opened through the host, and the tests poll its main
 * loop until the expected state appears.
 */
package com.peldalia.noloc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.peldalia.noloc.Backend;
import com.peldalia.noloc.NolocTest;
import com.peldalia.noloc.R;
import com.peldalia.noloc.adapters.PhotoAdapter;
import com.peldalia.noloc.models.Photo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class DetailActivityTest extends NolocTest {

    /**
     * Waits up to 20 seconds for the activity's mAttacher field to be set, and fails the test
     * otherwise.
     */
    private DetailActivity open(String url) throws Exception {
        DetailActivity detail = openDetail(url);
        assertTrue(host.runUntil(() -> detail.mAttacher != null, 20000));
        return detail;
    }

    /**
     * A down and an up 50 ms apart at the same point, (200, 200), make one tap, sent through
     * dispatchTouchEvent so that the view's own touch handling receives it.
     */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 200, 0));
    }

    @Test
    public void tappingATileShowsItsFullSizePhotoWithZoomAndUpGoesBack() throws Exception {
        Backend.photos("Sea", 1);
        GalleryActivity gallery = host.start(new Intent(context, GalleryActivity.class));
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gallery_recycler_view);
        assertTrue(host.runUntil(() -> grid.getChildCount() > 0, 20000));
        // Takes the first photo from the adapter so that the detail URL can be compared with its
        // full-size file.
        Photo photo = (Photo) ((PhotoAdapter) grid.getAdapter()).getArray()[0];
        grid.getChildAt(0).performClick();

        assertTrue(host.runUntil(() -> host.top() instanceof DetailActivity, 5000));
        DetailActivity detail = (DetailActivity) host.top();
        assertEquals(photo.getPhotoFile().getUrl(), detail.getIntent().getStringExtra(DetailActivity.EXTRA_PHOTO_URL));
        View spinner = detail.findViewById(R.id.detail_progress_bar);
        // Right after the start the spinner shows; it must be gone by the time mAttacher is set.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(host.runUntil(() -> detail.mAttacher != null, 20000));
        assertEquals(View.GONE, spinner.getVisibility());
        assertNotNull(((ImageView) detail.findViewById(R.id.detail_image_view)).getDrawable());

        // android.R.id.home is the up button; with UpNavigation it starts the parent and finishes
        // this activity.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        // The gallery on top must be a new instance, not the one that the test started.
        assertTrue(host.runUntil(() -> host.top() instanceof GalleryActivity && host.top() != gallery, 5000));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tappingThePhotoFadesTheToolbarOutAndBackIn() throws Exception {
        // The screen is opened straight from an uploaded file's URL, without going through the
        // gallery.
        DetailActivity detail = open(Backend.png(800, 600).getString("url"));
        View toolbar = detail.findViewById(R.id.detail_toolbar);
        View image = detail.findViewById(R.id.detail_image_view);
        tap(image);
        // The first tap hides the toolbar and the second shows it again; each state is polled,
        // since the change does not land at once.
        assertTrue(host.runUntil(() -> toolbar.getVisibility() == View.GONE, 5000));
        tap(image);
        assertTrue(host.runUntil(() -> toolbar.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void downloadFullSizeQueuesThePhotoIntoPicturesAndToasts() throws Exception {
        String url = Backend.png(800, 600).getString("url");
        DetailActivity detail = openDetail(url);
        shadowOf(detail).clickMenuItem(R.id.detail_download_full_size);
        // A short run lets the menu action reach the shadow DownloadManager.
        host.run(100);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The request's destination must end in the Pictures/Nóloc folder.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("Pictures/Nóloc"));
        assertEquals(context.getString(R.string.toast_download), ShadowToast.getTextOfLatestToast());
    }
}
