/*
 * Splash screen: records an app-open event with Parse analytics, waits LANDING_TIMEOUT (1500 ms)
 * on the main thread, then starts GalleryActivity unless the splash screen was destroyed first.
 */
package com.peldalia.noloc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.peldalia.noloc.R;
import com.parse.ParseAnalytics;

public class LandingActivity extends AppCompatActivity {

    private static String LOG_TAG = LandingActivity.class.getSimpleName();
    private static int LANDING_TIMEOUT = 1500;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_landing);
        ParseAnalytics.trackAppOpenedInBackground(getIntent());

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent galleryIntent = new Intent(LandingActivity.this, GalleryActivity.class);
                startActivity(galleryIntent);
                // Finishing the splash screen removes it from the back stack, so pressing back
                // from the gallery does not return here.
                finish();
            }
        }, LANDING_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen with back cancels the pending start of the gallery.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
