package com.peldalia.noloc.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Maps this class to the Parse class named "Category", and the key below is its column name.
 */
@ParseClassName("Category")
public class Category extends ParseObject {
    
    /* Key for Category Object: * Category Name * */
    public static final String CATEGORY_NAME = "categoryName";
    
    
    
    /*************** GETTERS AND SETTERS ***************/
    
    /* Category Name */
    public String getCategoryName() {
        return getString(CATEGORY_NAME);
    }
    
}
