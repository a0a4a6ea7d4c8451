/*
 * Shows one photo full screen, taking its URL from the EXTRA_PHOTO_URL intent extra. Picasso loads
 * the image. When loading succeeds, the spinner is hidden and a PhotoViewAttacher is attached for
 * zooming. Tapping the photo flips isToolbarVisible and starts a fade animation. The shared
 * ToggleToolbar listener then reads that flag to show or hide the toolbar. The menu hands the same
 * URL either to ApplyWallService to set it as the wallpaper, or to PhotoService for a full-size
 * download.
 */
package com.peldalia.noloc.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peldalia.noloc.R;
import com.peldalia.noloc.services.ApplyWallService;
import com.peldalia.noloc.services.PhotoService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DetailActivity extends AppCompatActivity {

    public static final String EXTRA_PHOTO_URL = "com.peldalia.noloc.activities.DetailActivity.extras.PHOTO";
    private static final String LOG_TAG = DetailActivity.class.getSimpleName();
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private Toolbar mToolbar;
    private String mPhotoUrl;
    PhotoViewAttacher mAttacher;

    private AlphaAnimation mFadeIn;
    private AlphaAnimation mFadeOut;

    // we need to know whether the image is loaded or not.
    private boolean isLoaded = false;
    private boolean isToolbarVisible = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        mProgressBar = (ProgressBar) findViewById(R.id.detail_progress_bar);
        mImageView = (ImageView) findViewById(R.id.detail_image_view);
        mToolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        setSupportActionBar(mToolbar);
        // The two-argument getDrawable(id, theme) exists only from API 21 (Lollipop), so older
        // devices fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha, null));
        } else {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mPhotoUrl = getIntent().getStringExtra(EXTRA_PHOTO_URL);


        // Both fades last 300 ms and share a ToggleToolbar listener, which decides from
        // isToolbarVisible whether to change the toolbar's visibility.
        mFadeOut = new AlphaAnimation(1, 0);
        mFadeOut.setDuration(300);
        mFadeOut.setAnimationListener(new ToggleToolbar());

        mFadeIn = new AlphaAnimation(0, 1);
        mFadeIn.setDuration(300);
        mFadeIn.setAnimationListener(new ToggleToolbar());

        // fit() waits until the ImageView has been measured, then resizes the image to its bounds.
        // centerInside() keeps the aspect ratio, so the whole photo fits inside the view.
        Picasso.with(this).load(mPhotoUrl).fit().centerInside().into(mImageView, new Callback() {

            private int tries = 0;

            @Override
            public void onSuccess() {

                mProgressBar.setVisibility(View.GONE);
                isLoaded = true;
                // The attacher is created only after the bitmap is in place. Until then no tap
                // listener exists, so the toolbar cannot be toggled while the photo is loading.
                mAttacher = new PhotoViewAttacher(mImageView);
                mAttacher.setOnPhotoTapListener(new PhotoTapListener());
            }

            @Override
            public void onError() {
                // Counts the failed loads for this request and logs the running count at verbose
                // level.
                tries++;
                Log.v(LOG_TAG, Integer.toString(tries));

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the two cases handled here report the event as consumed. Any other
        // item, such as the up arrow, is left to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.detail_set_wallpaper_menu_item:
                Intent applyIntent = new Intent(this, ApplyWallService.class);
                applyIntent.putExtra(ApplyWallService.URL, mPhotoUrl);
                startService(applyIntent);
                break;
            case R.id.detail_download_full_size:
                PhotoService.startDownloadFull(this, mPhotoUrl);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // The flag is flipped before the animation starts, because ToggleToolbar's callbacks
            // read the new value.
            isToolbarVisible = !isToolbarVisible;
            if (isToolbarVisible) {
                mToolbar.startAnimation(mFadeIn);
            } else {
                mToolbar.startAnimation(mFadeOut);
            }
        }
    }

    public class ToggleToolbar implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // On fade-in the toolbar must be made visible at the start, or the animation would
            // play on a hidden view.
            if (isToolbarVisible) {
                mToolbar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // On fade-out the toolbar is hidden only at the end, so the fade can be seen before it
            // disappears.
            if (!isToolbarVisible) {
                mToolbar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
