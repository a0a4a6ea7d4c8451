/*
 * Checks that PhotoService caches search results locally. A first search loads photos from the
 * backend and pins them, and a repeat search is answered from the pins even after a server-side
 * delete. Once the pins are gone, the search goes back to the network. Results arrive as
 * PhotosLoadedEvents on the application bus and are collected by this test's subscriber.
 */
package com.peldalia.noloc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.peldalia.noloc.Backend;
import com.peldalia.noloc.NolocApplication;
import com.peldalia.noloc.NolocTest;
import com.peldalia.noloc.events.PhotosLoadedEvent;
import com.peldalia.noloc.models.Photo;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PhotoServiceTest extends NolocTest {

    private final List<PhotosLoadedEvent> loaded = new ArrayList<>();

    @Subscribe
    public void onPhotosLoaded(PhotosLoadedEvent event) {
        loaded.add(event);
    }

    private List<Photo> search(String category) throws Exception {
        int before = loaded.size();
        PhotoService.startFilteredSearch(context, 0, category);
        // Waits for an event beyond those already collected, so each search returns its own result
        // rather than an earlier one.
        assertTrue(host.runUntil(() -> loaded.size() > before, 20000));
        return loaded.get(before).getPhotos();
    }

    @Test
    public void aRepeatSearchReadsThePinnedPhotosAndAnEmptyLocalResultGoesToTheNetwork() throws Exception {
        // A unique category keeps earlier runs' photos out of both the network and local queries.
        String category = "Cache " + System.nanoTime();
        Backend.photos(category, 2);
        NolocApplication.getBus().register(this);
        List<Photo> photos = search(category);
        assertEquals(2, photos.size());
        ParseQuery<Photo> pinned = ParseQuery.getQuery(Photo.class).fromLocalDatastore()
                .whereEqualTo(Photo.PHOTO_CATEGORY, category);
        // Pinning may lag the event, so this waits until both photos are in the local datastore.
        assertTrue(host.runUntil(() -> pinned.count() == 2, 5000));

        Backend.call("DELETE", "classes/Photo/" + photos.get(0).getObjectId(), null, null);
        // Still two, because the photo deleted on the server is served from the local pins.
        assertEquals(2, search(category).size());

        ParseObject.unpinAll(Photo.class.getSimpleName());
        // With no pinned photos the local result is empty, so the network is queried and only the
        // surviving photo returns.
        assertEquals(1, search(category).size());
        NolocApplication.getBus().unregister(this);
    }
}
