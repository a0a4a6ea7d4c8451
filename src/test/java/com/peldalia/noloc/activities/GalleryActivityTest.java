/*
 * Tests the gallery screen against the seeded backend. It covers the grid's first page and layout,
 * paging on scroll, and the drawer's rows and toggle. It also covers filtering by category and
 * back to all, taps made while a category loads, a failed category fetch and rotation. Helpers
 * read the grid and drawer from the current gallery field and find started service intents in the
 * host's record. settle() reads the activity's private loading flag so that a drawer tap is not
 * sent while a page request is still running.
 */
package com.peldalia.noloc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldalia.noloc.Backend;
import com.peldalia.noloc.NolocTest;
import com.parse.ParseException;
import com.peldalia.noloc.R;
import com.peldalia.noloc.adapters.PhotoAdapter;
import com.peldalia.noloc.models.Photo;
import com.peldalia.noloc.services.CategoryService;
import com.peldalia.noloc.services.PhotoService;

import org.json.JSONArray;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivityTest extends NolocTest {

    /**
     * Matches every photo that has a category; used to count all photos on the backend.
     */
    private static final String ALL = "{\"photoCategory\":{\"$exists\":true}}";

    /**
     * Reassigned after rotation so that grid() and drawer() look up views in the current activity.
     */
    private GalleryActivity gallery;

    private GalleryActivity open() throws Exception {
        gallery = host.start(new Intent(context, GalleryActivity.class));
        // The gallery is ready once the drawer has more than two rows and the grid holds at least
        // one photo.
        assertTrue(host.runUntil(() -> drawer().getCount() > 2 && grid().getAdapter().getItemCount() > 0, 20000));
        return gallery;
    }

    private RecyclerView grid() {
        return (RecyclerView) gallery.findViewById(R.id.gallery_recycler_view);
    }

    private ListView drawer() {
        return (ListView) gallery.findViewById(R.id.left_drawer);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Items are read as strings; the first row, the header, is expected to be an empty string.
        for (int i = 0; i < drawer().getCount(); i++) rows.add((String) drawer().getItemAtPosition(i));
        return rows;
    }

    /**
     * Filters the host's record of started intents by target class name, keeping their start
     * order.
     */
    private List<Intent> started(Class<?> service) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : host.started) {
            if (intent.getComponent().getClassName().equals(service.getName())) intents.add(intent);
        }
        return intents;
    }

    /**
     * Runs past the next frame, whose scroll check may ask for another page, and then until no page
     * request is in flight, so that a tap sends its search at once.
     */
    private void settle() throws Exception {
        Field loading = GalleryActivity.class.getDeclaredField("loading");
        loading.setAccessible(true);
        host.run(100);
        assertTrue(host.runUntil(() -> !loading.getBoolean(gallery), 20000));
    }

    private void tap(String row) throws Exception {
        settle();
        // The row is looked up by its text, so the index follows the drawer's current order.
        drawer().performItemClick(null, rows().indexOf(row), 0);
    }

    @Test
    public void gridShowsTheFirstPageInThreeColumnsWithEveryFourthTileTall() throws Exception {
        Backend.photos("Sea", 5);
        open();
        // A drawable in the fifth tile shows that thumbnails have loaded.
        assertTrue(host.runUntil(() -> ((ImageView) grid().getChildAt(4)).getDrawable() != null, 10000));
        // The first page holds at most 50 photos, so the count is the backend total capped at 50.
        assertEquals(Math.min(50, Backend.count("Photo", ALL)), grid().getAdapter().getItemCount());
        assertEquals(3, ((StaggeredGridLayoutManager) grid().getLayoutManager()).getSpanCount());
        float density = context.getResources().getDisplayMetrics().density;
        // Heights are dp turned into px with rounding: at density 1.5, 250 dp gives (int)(375 +
        // 0.5) = 375 px and 150 dp gives 225 px. Tiles 0 and 4 are tall and tile 1 is short.
        assertEquals((int) (250 * density + 0.5f), grid().getChildAt(0).getHeight());
        assertEquals((int) (150 * density + 0.5f), grid().getChildAt(1).getHeight());
        assertEquals((int) (250 * density + 0.5f), grid().getChildAt(4).getHeight());
    }

    @Test
    public void scrollingToTheLastTileLoadsTheNextPageOnce() throws Exception {
        Backend.photos("Forest", 51);
        open();
        int total = Backend.count("Photo", ALL);
        // Scrolls to position 49, the last tile of the first page of 50, and then calls
        // searchPhotos directly.
        grid().scrollToPosition(49);
        gallery.searchPhotos();
        // With 51 or more photos stored, the second page brings the count to 100, or to the total
        // if that is smaller; 73 photos give 73.
        assertTrue(host.runUntil(() -> grid().getAdapter().getItemCount() == Math.min(100, total), 20000));
        List<Intent> searches = started(PhotoService.class);
        // The second search must start at offset 50, and each later one at a higher offset than
        // the one before, so no page is asked for twice.
        assertEquals(50, searches.get(1).getIntExtra(PhotoService.EXTRA_OFFSET, -1));
        for (int i = 1; i < searches.size(); i++) {
            assertTrue(searches.get(i).getIntExtra(PhotoService.EXTRA_OFFSET, -1)
                    > searches.get(i - 1).getIntExtra(PhotoService.EXTRA_OFFSET, -1));
        }
    }

    @Test
    public void drawerListsHeaderAllAndTheSortedNamesAndTheMenuButtonTogglesIt() throws Exception {
        Backend.photos("Sea", 1);
        Backend.photos("Forest", 1);
        open();
        // Expected rows are the empty header, "All", then up to 100 category names in the
        // backend's name order.
        List<String> expected = new ArrayList<>(List.of("", "All"));
        JSONArray categories = Backend.find("Category", "{}", "categoryName");
        for (int i = 0; i < categories.length() && i < 100; i++) {
            expected.add(categories.getJSONObject(i).getString("categoryName"));
        }
        assertEquals(expected, rows());
        int primary = context.getResources().getColor(R.color.colorPrimary);
        // Row 1, "All", has the primary colour as its background, and row 2 must not.
        assertEquals(primary, ((ColorDrawable) drawer().getAdapter().getView(1, null, drawer()).getBackground()).getColor());
        assertFalse(primary == ((ColorDrawable) drawer().getAdapter().getView(2, null, drawer()).getBackground()).getColor());

        DrawerLayout layout = (DrawerLayout) gallery.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.gallery_toolbar);
        View menu = null;
        // The toolbar's ImageButton child is taken as the menu button; if there are several, the
        // last one wins.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) menu = toolbar.getChildAt(i);
        }
        // Robolectric draws no frames, so the test calls computeScroll, which moves the drawer.
        menu.performClick();
        assertTrue(host.runUntil(() -> {
            layout.computeScroll();
            return layout.isDrawerOpen(GravityCompat.START);
        }, 2000));
        menu.performClick();
        assertTrue(host.runUntil(() -> {
            layout.computeScroll();
            return !layout.isDrawerVisible(GravityCompat.START);
        }, 2000));
    }

    @Test
    public void tappingACategoryShowsOnlyItsPhotosAndAllShowsEveryPhoto() throws Exception {
        Backend.photos("Sea", 2);
        open();
        tap("Sea");
        // The tap empties the grid at once, before the category's page arrives.
        assertEquals(0, grid().getAdapter().getItemCount());
        int sea = Backend.count("Photo", "{\"photoCategory\":\"Sea\"}");
        assertTrue(host.runUntil(() -> grid().getAdapter().getItemCount() == Math.min(50, sea), 20000));
        for (Object photo : ((PhotoAdapter) grid().getAdapter()).getArray()) {
            assertEquals("Sea", ((Photo) photo).getPhotoCategory());
        }
        assertEquals("Sea", gallery.getSupportActionBar().getTitle());

        settle();
        int searches = started(PhotoService.class).size();
        // Tapping the header row starts no search and leaves the title as it is.
        drawer().performItemClick(null, 0, 0);
        host.run(200);
        assertEquals(searches, started(PhotoService.class).size());
        assertEquals("Sea", gallery.getSupportActionBar().getTitle());

        tap("All");
        int total = Backend.count("Photo", ALL);
        assertTrue(host.runUntil(() -> grid().getAdapter().getItemCount() == Math.min(50, total), 20000));
        // Choosing All resets the title to an empty string.
        assertEquals("", gallery.getSupportActionBar().getTitle());
    }

    @Test
    public void tapsMadeBeforeTheNewCategoryHasLoadedActOnTheNewCategory() throws Exception {
        Backend.photos("Sea", 2);
        Backend.photos("Forest", 1);
        open();
        // A tile click and a second drawer tap follow at once; the grid must end with only Sea
        // photos, and no detail screen may be on top.
        tap("Forest");
        grid().getChildAt(0).performClick();
        drawer().performItemClick(null, rows().indexOf("Sea"), 0);
        int sea = Backend.count("Photo", "{\"photoCategory\":\"Sea\"}");
        assertTrue(host.runUntil(() -> grid().getAdapter().getItemCount() == Math.min(50, sea), 20000));
        // Settling first makes sure that no later page replaces the Sea results before they are
        // checked.
        settle();
        for (Object photo : ((PhotoAdapter) grid().getAdapter()).getArray()) {
            assertEquals("Sea", ((Photo) photo).getPhotoCategory());
        }
        assertTrue(host.top() == gallery);
    }

    @Test
    public void aFailedCategoryRequestLeavesTheDrawerAsItIs() throws Exception {
        Backend.photos("Sea", 1);
        open();
        List<String> rows = rows();
        // Delivers a connection failure with no list through a new CategoryService's done
        // callback.
        new CategoryService().done(null, new ParseException(ParseException.CONNECTION_FAILED, "offline"));
        host.run(100);
        assertEquals(rows, rows());
    }

    @Test
    public void rotationKeepsTheSelectedCategoryAndTheNamesWithoutANewFetch() throws Exception {
        Backend.photos("Sea", 1);
        open();
        tap("Sea");
        List<String> rows = rows();
        // Recreates the activity as a configuration change does; the new instance is on top, and
        // gallery is repointed to it.
        host.activities.get(0).recreate();
        gallery = (GalleryActivity) host.top();
        host.run(200);
        assertEquals(rows, rows());
        assertEquals("Sea", gallery.getSupportActionBar().getTitle());
        // Categories were fetched only once, by the first open, so one CategoryService start is
        // recorded in all.
        assertEquals(1, started(CategoryService.class).size());
    }
}
