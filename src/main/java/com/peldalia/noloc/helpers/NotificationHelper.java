/*
 * Builds the status-bar notifications for a wallpaper download. One method returns a builder for
 * the in-progress state, which the caller builds and posts itself. The other posts the finished
 * notification directly, showing the saved image as thumbnail and expanded picture and opening it
 * in a viewer when tapped. Both use the context given at construction for resources and the
 * notification service.
 */
package com.peldalia.noloc.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.peldalia.noloc.R;

public class NotificationHelper {
    
    private Context mContext;
    private PendingIntent pendingIntent;
    
    
    public NotificationHelper(Context context, PendingIntent intent) {
        mContext = context;
        pendingIntent = intent;
    }
    
    
    /**
     * Returns a builder that is not yet posted, so the caller must call build() and notify itself;
     * with auto-cancel set, tapping it only dismisses it.
     */
    public NotificationCompat.Builder createDowloadingNotification() {
        NotificationCompat.Builder notif = new NotificationCompat.Builder(mContext)
            .setContentTitle("Downloading wall...")
            .setSmallIcon(R.drawable.ic_noloc_logo)
            .setColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        
        
        PendingIntent intent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
        
        notif.setAutoCancel(true);
        notif.setContentIntent(intent);
    
        return notif;
    }
    
    public void createSetWallNotificaiton(Uri imageUri) {
        try {
            // Decodes the full image behind the URI; if it cannot be read, the exception is caught
            // below, a warning is logged and no notification is shown.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), imageUri);
            NotificationCompat.Builder notif = new NotificationCompat.Builder(mContext)
                .setContentTitle("Wall downloaded")
                .setContentText("Select to view")
                .setSmallIcon(R.drawable.ic_noloc_logo)
                .setColor(mContext.getResources().getColor(R.color.colorPrimaryDark))
                .setLargeIcon(Bitmap.createScaledBitmap(bitmap, 50, 50, false))
                .setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(Bitmap.createScaledBitmap(bitmap, 400, 400, false)));
        
            
            Intent result = new Intent(Intent.ACTION_VIEW, imageUri);
            PendingIntent intent = PendingIntent.getActivity(mContext, 0, result, 0);
        
        
            notif.setAutoCancel(true);
            notif.setContentIntent(intent);
        
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
            // The URI's hash is the notification id, so finishing the same image again replaces
            // the earlier notification instead of adding a second one.
            mNotificationManager.notify(imageUri.hashCode(), notif.build());
        } catch (Exception exception) {
            Log.w("NotificationBuilder", exception.getMessage());
        }
    }
}
