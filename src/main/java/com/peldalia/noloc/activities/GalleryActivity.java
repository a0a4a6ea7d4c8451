/*
 * Main screen: a staggered three-column grid of photos that loads page by page, with a navigation
 * drawer listing categories. Requests go to PhotoService and CategoryService. Their results come
 * back as bus events (PhotosLoadedEvent, CategoriesLoadedEvent), and a tapped photo arrives as
 * GalleryItemClickedEvent, which opens DetailActivity. The loading flag allows only one page
 * request at a time, and each request uses the current item count as its offset. In the drawer,
 * position 0 is ignored and position 1 means no category filter. The activity registers on the bus
 * in onCreate and unregisters in onDestroy.
 */
package com.peldalia.noloc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peldalia.noloc.NolocApplication;
import com.peldalia.noloc.R;
import com.peldalia.noloc.adapters.CategoryAdapter;
import com.peldalia.noloc.adapters.PhotoAdapter;
import com.peldalia.noloc.events.CategoriesLoadedEvent;
import com.peldalia.noloc.events.GalleryItemClickedEvent;
import com.peldalia.noloc.events.PhotosLoadedEvent;
import com.peldalia.noloc.models.Photo;
import com.peldalia.noloc.services.CategoryService;
import com.peldalia.noloc.services.PhotoService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    private static final String PARCEABLE_PHOTO_ARRAY = "com.peldalia.noloc.activities.GalleryActivity.parceable.photo";
    private static final String LOG_TAG = GalleryActivity.class.getSimpleName();
    private PhotoAdapter mAdapter;
    private CategoryAdapter mDrawerAdapter;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mManager;
    private DrawerLayout mDrawer;
    private ListView mDrawerList;
    private LinearLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;
    /**
     * Set to true by searchPhotos and cleared by onPhotosLoaded, so repeated scroll callbacks
     * cannot queue duplicate page requests.
     */
    private boolean loading = false;
    /**
     * Set by setFilter when a page request is still in flight: that page is for the old filter,
     * so onPhotosLoaded drops it and requests the new one.
     */
    private boolean filterChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        mToolbar = (Toolbar) findViewById(R.id.gallery_toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout = (LinearLayout) findViewById(R.id.drawer_linear);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

        mToolbar.setTitleTextColor(getResources().getColor(R.color.text_87));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);

        // for nav drawer
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Refreshes the drawer list each time it closes, so it redraws with the current
                // data.
                mDrawerAdapter.notifyDataSetInvalidated();
            }
        };
        mDrawer.setDrawerListener(mDrawerToggle);

        // Both the selected position and the category names are needed to rebuild the drawer.
        // Without them, position 1 is selected and the categories are fetched again.
        if (savedInstanceState != null && savedInstanceState.containsKey("categoryPos") && savedInstanceState.containsKey("categories")) {
            int categoryPos = savedInstanceState.getInt("categoryPos");
            mDrawerAdapter = CategoryAdapter.getInstance(this, R.layout.category_item, savedInstanceState.getStringArrayList("categories"));
            mDrawerAdapter.setSelectedPosition(categoryPos);
            setCorrectTitle(categoryPos);
        } else {
            mDrawerAdapter = CategoryAdapter.getInstance(this, R.layout.category_item, new ArrayList<String>());
            setCorrectTitle(1);
            mDrawerAdapter.setSelectedPosition(1);
            CategoryService.startGetCategories(this);
        }

        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // for Recycler view
        mAdapter = new PhotoAdapter(this, new ArrayList<Photo>());
        // Three spans in a vertical grid. The int[3] arrays and the getMax(…, 3) calls below rely
        // on this span count.
        mManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new ScrollListener());

        NolocApplication.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        NolocApplication.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Loads the next page once any column has reached the last item. Example: with 30
            // items and last visible positions {27, 29, 28}, the maximum is 29, which is at least
            // 29 (30 − 1), so searchPhotos is called.
            int totalItemCount = mManager.getItemCount();
            int pastVisiblesItems[] = new int[3];
            mManager.findLastVisibleItemPositions(pastVisiblesItems);
            int mostLastVisible = getMax(pastVisiblesItems, 3);
            if (mostLastVisible >= totalItemCount - 1) {
                searchPhotos();
            }
        }
    }

    public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }

        private void selectItem(int position) {
            // ignore the first item
            if (position != 0) {
                // The selection is stored before setFilter runs, because searchPhotos reads the
                // selected position to choose the category.
                mDrawerAdapter.setSelectedPosition(position);
                setCorrectTitle(position);
                mDrawer.closeDrawer(mNavigationView);
                setFilter();
            }
        }

        public void setTitle(CharSequence title) {
            getSupportActionBar().setTitle(title);
        }

        public void setFilter() {
            // Clearing first sets the item count to 0, so the new category is requested from
            // offset 0, at once or, when a page is still in flight, once that page is dropped.
            mAdapter.clear();
            filterChanged = loading;
            searchPhotos();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the first page only when the grid is empty, as on first launch or after a filter
        // change that returned nothing. Returning to an already filled grid does not reload it.
        if (mAdapter.getItemCount() == 0) {
            searchPhotos();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the drawer's selection and category names so that, after recreation, onCreate can
        // restore them without fetching the categories again.
        outState.putInt("categoryPos", mDrawerAdapter.getSelectedPosition());
        outState.putStringArrayList("categories", mDrawerAdapter.getCategories());
        // Passing null makes the layout manager allocate an array sized to the span count.
        int pos[] = mManager.findFirstCompletelyVisibleItemPositions(null);
        int maxPos = getMax(pos, 3);
        outState.putInt("scrollPos", maxPos);
        super.onSaveInstanceState(outState);
    }

    public void searchPhotos() {
        if (!loading) {
            loading = true;
            int pos = mDrawerAdapter.getSelectedPosition();
            // Position 1 runs an unfiltered search. Any other position filters by the category
            // name at that position. Example: with 60 photos shown, the next request starts at
            // offset 60.
            if (pos == 1) {
                PhotoService.startSearch(this, mAdapter.getItemCount());
            } else {
                PhotoService.startFilteredSearch(this, mAdapter.getItemCount(), mDrawerAdapter.getItem(pos));
            }
        }
    }

    @Subscribe
    public void onPhotosLoaded(final PhotosLoadedEvent event) {
        // A page asked for before the filter changed is dropped, and the new filter is requested.
        if (filterChanged) {
            filterChanged = false;
            loading = false;
            searchPhotos();
            return;
        }
        // Appends the page and clears the flag, so the next scroll to the end can request more.
        mAdapter.addAll(event.getPhotos());
        loading = false;
    }

    @Subscribe
    public void onPhotoClicked(GalleryItemClickedEvent event) {
        goToDetail(event.getPhoto());
    }

    @Subscribe
    public void onCategoriesLoaded(CategoriesLoadedEvent event) {
        mDrawerAdapter.setCategories(event.getCategoryNames());
    }

    private void goToDetail(Photo photo) {
        Intent detailIntent = new Intent(this, DetailActivity.class);
        // Only the URL of the photo's file is passed, which DetailActivity reads as
        // EXTRA_PHOTO_URL.
        detailIntent.putExtra(DetailActivity.EXTRA_PHOTO_URL, photo.getPhotoFile().getUrl());
        startActivity(detailIntent);
    }

    // helper to return the maximum integer in an array_input
    public int getMax(int array_input[], int length) {
        // Starting from 0 means an array with no positive entry returns 0. Example: {-1, -1, -1}
        // gives 0, and with totalItemCount 0 the scroll check becomes 0 ≥ −1, which triggers a
        // search.
        int max = 0;
        for (int i = 0; i < length; i++) {
            if (array_input[i] > max) {
                max = array_input[i];
            }
        }
        return max;
    }

    public void setCorrectTitle(int position) {
        // Position 1 (unfiltered) shows an empty title. Any other position shows that category's
        // name from the drawer adapter.
        switch (position) {
            case 1:
                setTitle("");
                break;
            default:
                setTitle(mDrawerAdapter.getItem(position));
        }
    }
}
