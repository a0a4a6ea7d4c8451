package com.peldalia.noloc.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * Maps this class to the Parse class named "Photo", and the keys below are its column names.
 */
@ParseClassName("Photo")
public class Photo extends ParseObject {
    
    /* Initializing Photo Keys */
    /* Key for Photo Object: * Photo Category * */
    public static final String PHOTO_CATEGORY = "photoCategory";
    /* Key for Photo Objects: * Photo File * */
    public static final String PHOTO_FILE = "photoFile";
    /* Key for the Photo Thumbnail File */
    public static final String THUMBNAIL = "photoThumbnail";
    
    
    
    /*************** GETTERS AND SETTERS ***************/
    
    /* Photo Category*/
    public String getPhotoCategory() {
        return getString(PHOTO_CATEGORY);
    }
    public void setPhotoCategory(String photoCategory) {
        put(PHOTO_CATEGORY, photoCategory);
    }
    
    /* Photo File -> Actual Image */
    public void setPhotoFile(ParseFile photoFile) {
        put(PHOTO_FILE, photoFile);
    }
    public ParseFile getPhotoFile() {
        // Returns the stored file reference; a row with no file under this key gives null.
        return getParseFile(PHOTO_FILE);
    }
    
    /* Image Thumbnail -> Thumbnail Resized Version of actual image */
    public void setThumbnail(ParseFile photoFile) {
        put(THUMBNAIL, photoFile);
    }
    public ParseFile getThumbnail() {
        // The thumbnail is stored apart from the full image, and PhotoAdapter loads only this one.
        return getParseFile(THUMBNAIL);
    }
    
}
