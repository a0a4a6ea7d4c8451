/*
 * Event carrying a loaded list of Category models, whose listeners read only the category names.
 */
package com.peldalia.noloc.events;

import com.peldalia.noloc.models.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoriesLoadedEvent {
    
    private List<Category> mCategories;
    
    public CategoriesLoadedEvent(List<Category> categories) {
        mCategories = categories;
    }
    
    /**
     * Builds a new list on each call, in the same order as the categories, keeping any duplicate
     * names.
     */
    public List<String> getCategoryNames() {
        List<String> names = new ArrayList<>();
        for (Category category : mCategories) {
            names.add(category.getCategoryName());
        }
        return names;
    }
    
}
