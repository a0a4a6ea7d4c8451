package com.peldalia.noloc.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.peldalia.noloc.helpers.NotificationHelper;
import com.peldalia.noloc.transformations.DownscaleTransformation;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Downloads the photo at URL, downscaled, sets it as the wallpaper and saves it to the device's
 * pictures. A notification shows while it works, and another one shows the wall once it is set.
 */
public class ApplyWallService extends IntentService {

    public static final String URL = "com.peldalia.noloc.services.extra.URL";

    public ApplyWallService() {
        super("ApplyWallService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String url = intent.getStringExtra(URL);
            NotificationHelper helper = new NotificationHelper(this, null);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(url.hashCode(), helper.createDowloadingNotification().build());

            try {
                // Picasso's get() loads synchronously, which is allowed on this worker thread.
                Bitmap wall = Picasso.with(this).load(url)
                        .transform(new DownscaleTransformation()).get();
                WallpaperManager.getInstance(this).setBitmap(wall);

                String image = MediaStore.Images.Media.insertImage(getContentResolver(), wall,
                        "Nóloc", null);
                helper.createSetWallNotificaiton(Uri.parse(image));
            } catch (IOException e) {
                Log.e("ApplyWallService", "Could not set the wall from " + url, e);
            }

            manager.cancel(url.hashCode());
        }
    }
}
