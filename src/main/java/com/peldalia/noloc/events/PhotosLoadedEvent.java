package com.peldalia.noloc.events;

import com.peldalia.noloc.models.Photo;

import java.util.List;

/**
 * The list is held as given, not copied.
 */
public class PhotosLoadedEvent {
    
    private List<Photo> mPhotos;
    
    public PhotosLoadedEvent(List<Photo> photos) {
        mPhotos = photos;
    }
    
    
    /**
     * Gets photos that were loaded
     * @return          List of Photo Objects
     */
    public List<Photo> getPhotos() { return mPhotos; }
    
}
