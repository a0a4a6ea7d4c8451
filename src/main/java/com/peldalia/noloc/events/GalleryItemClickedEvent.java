package com.peldalia.noloc.events;

import com.peldalia.noloc.models.Photo;

/**
 * The photo is captured at click time from the adapter's list.
 */
public class GalleryItemClickedEvent {
    
    private Photo mPhoto;
    
    public GalleryItemClickedEvent(Photo photo) {
        mPhoto = photo;
    }
    
    /**
     * Gets the photo at the index in the adapter that was clicked
     * @return              The object that was clicked
     */
    public Photo getPhoto() { return mPhoto; }
 
}
