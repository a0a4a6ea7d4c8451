/*
 * Fetches pages of photos, either all photos or those of one category, posts them on the app bus
 * as a PhotosLoadedEvent, and starts full-size downloads. A search intent runs handleSearch on the
 * service's worker thread. The first search for a category key goes to the network through
 * findInBackground, and its done callback re-pins the results in the local datastore and posts
 * them. Later searches for the same key read the local datastore and fall back to the network when
 * it yields nothing. The static caches list holds the keys already searched and is shared by every
 * instance for the life of the process.
 */
package com.peldalia.noloc.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.peldalia.noloc.NolocApplication;
import com.peldalia.noloc.events.DownloadStartedEvent;
import com.peldalia.noloc.events.PhotosLoadedEvent;
import com.peldalia.noloc.models.Photo;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class PhotoService extends IntentService implements FindCallback<Photo> {

    public static final String ACTION_SEARCH = "com.peldalia.noloc.services.action.SEARCH";
    public static final String ACTION_SEARCH_FILTER = "com.peldalia.noloc.services.action.SEARCH_FILTER";

    private static final String LOG_TAG = PhotoService.class.getSimpleName();

    public static final String EXTRA_OFFSET = "com.peldalia.noloc.services.extra.OFFSET";
    public static final String EXTRA_FILTER = "com.peldalia.noloc.services.extra.FILTER";

    private static boolean fromLocal = false;

    /**
     * Category keys already sent to the network, where null stands for the unfiltered search; the
     * key ignores the offset, so a later page of a category already seen is tried locally first.
     */
    private static List<String> caches = new ArrayList<>();

    public PhotoService() {
        super("PhotoService");
        // Page size, so each query returns at most 50 photos.
        pageLimit = 50;
    }

    private final int pageLimit;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SEARCH.equals(action)) {
                // A missing offset extra defaults to 0, the first page.
                final int offset = intent.getIntExtra(EXTRA_OFFSET, 0);
                handleSearch(offset, null);
            } else if (ACTION_SEARCH_FILTER.equals(action)) {
                final int offset = intent.getIntExtra(EXTRA_OFFSET, 0);
                final String category = intent.getStringExtra(EXTRA_FILTER);
                handleSearch(offset, category);
            }
        }
    }

    public static void startSearch(Context context, int offset) {
        Intent searchIntent = new Intent(context, PhotoService.class);
        searchIntent.setAction(ACTION_SEARCH);
        searchIntent.putExtra(EXTRA_OFFSET, offset);
        context.startService(searchIntent);
    }

    public static void startFilteredSearch(Context context, int offset,
                                           String filter) {
        Intent intent = new Intent(context, PhotoService.class);
        intent.setAction(ACTION_SEARCH_FILTER);
        intent.putExtra(EXTRA_OFFSET, offset);
        intent.putExtra(EXTRA_FILTER, filter);
        context.startService(intent);
    }

    /**
     * A null category means the unfiltered search; the result is posted either here from the local
     * datastore or later from done().
     */
    private void handleSearch(int offset, String category) {
        ParseQuery<Photo> query;

        if (category == null) query = makeSearchQuery(offset);
        else query = makeFilteredQuery(offset, category);

        try {
            // The first search for a category always goes to the network
            if (!caches.contains(category)) {
                // The key is recorded before the network request, so a second search arriving
                // before that request completes already tries the local datastore and falls back
                // to the network if it is empty.
                caches.add(category);
                throw new ParseException(ParseException.OBJECT_NOT_FOUND,
                        "No records found");
            }

            query.fromLocalDatastore();

            List<Photo> photos = query.find();
            if (photos.size() == 0) throw new ParseException(ParseException.OBJECT_NOT_FOUND,
                    "No records were found");

            NolocApplication.getBus().post(new PhotosLoadedEvent(photos));
        } catch (ParseException e) {

            // query from web and post will happen after this method
            if (category == null) query = makeSearchQuery(offset);
            else query = makeFilteredQuery(offset, category);

            query.findInBackground(this);
        }
    }

    private ParseQuery<Photo> makeSearchQuery(int offset) {
        ParseQuery<Photo> query = ParseQuery.getQuery(Photo.class);
        query.setLimit(pageLimit);
        // Offset counts records to skip; with the page size of 50, offset 100 skips two pages and
        // returns the third.
        query.setSkip(offset);
        return query;
    }

    private ParseQuery<Photo> makeFilteredQuery(int offset, String category) {
        ParseQuery<Photo> query = makeSearchQuery(offset);
        query.whereEqualTo(Photo.PHOTO_CATEGORY, category);
        return query;
    }

    @Override
    public void done(final List<Photo> photos, ParseException e) {
        // On failure nothing is posted, so subscribers get no event for this request.
        if (e != null) {
            Log.v(LOG_TAG, "Request came back unsuccessful");
            e.printStackTrace();
        } else {
            // Unpins these photos under the class-name label and pins them again once that
            // succeeds, so later local searches can find them; the event below is posted at once,
            // without waiting for the pin.
            ParseObject.unpinAllInBackground(Photo.class.getSimpleName(),
                    photos, new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) e.printStackTrace();
                            else {
                                ParseObject.pinAllInBackground(
                                        Photo.class.getSimpleName(), photos);
                            }
                        }
                    });

            NolocApplication.getBus().post(new PhotosLoadedEvent(photos));
        }
    }

    public static void startDownloadFull(Context context, String url) {

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Nóloc Download");
        // The file lands in the shared Pictures directory under this name, and media scanning lets
        // gallery apps list it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                "Nóloc");
        request.allowScanningByMediaScanner();

        DownloadManager manager = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);

        manager.enqueue(request);

        // Posted as soon as the request is queued, not when the download finishes.
        NolocApplication.getBus().post(new DownloadStartedEvent());
    }

}
