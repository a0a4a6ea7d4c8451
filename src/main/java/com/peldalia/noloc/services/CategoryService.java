package com.peldalia.noloc.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.peldalia.noloc.NolocApplication;
import com.peldalia.noloc.events.CategoriesLoadedEvent;
import com.peldalia.noloc.models.Category;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Loads categories from the local datastore once a network result has been pinned, otherwise from
 * the network, and posts a CategoriesLoadedEvent either way unless the network request fails.
 */
public class CategoryService extends IntentService implements FindCallback<Category> {

    public static final String ACTION_GET = "com.peldalia.noloc.services.action.GET";

    /**
     * Static so it outlasts one service instance; it is set only after a network result is pinned.
     */
    private static boolean fromLocal = false;

    public CategoryService() {
        super("CategoryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GET.equals(action)) handleGet();
        }
    }

    public static void startGetCategories(Context context) {
        Intent intent = new Intent(context, CategoryService.class);
        intent.setAction(ACTION_GET);
        context.startService(intent);
    }

    private void handleGet() {
        ParseQuery<Category> query = makeQuery();

        try {
            // Until a remote result has been pinned, go straight to the network
            if (!fromLocal) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "No records found");

            query.fromLocalDatastore();

            List<Category> categories = query.find();
            // An empty local result counts as a miss, so the catch falls through to the network.
            if (categories.size() == 0) throw new ParseException(ParseException.OBJECT_NOT_FOUND,
                    "No records found");

            NolocApplication.getBus().post(new CategoriesLoadedEvent(categories));
        } catch (ParseException e) {
            // query from web and post will happen after this method
            makeQuery().findInBackground(this);
        }
    }

    private ParseQuery<Category> makeQuery() {
        ParseQuery<Category> query = ParseQuery.getQuery(Category.class);
        query.orderByAscending(Category.CATEGORY_NAME);
        return query;
    }

    @Override
    public void done(final List<Category> categories, ParseException e) {
        // A failed request posts nothing, so the drawer keeps the rows that it has.
        if (e != null) {
            e.printStackTrace();
            return;
        }

        // Old pins under this label are cleared before the new result is pinned, so the cache
        // holds only the latest list.
        ParseObject.unpinAllInBackground(Category.class.getSimpleName(),
                categories, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) e.printStackTrace();
                else {
                    ParseObject.pinAllInBackground(
                            Category.class.getSimpleName(), categories);

                    fromLocal = true;
                }
            }
        });

        NolocApplication.getBus().post(new CategoriesLoadedEvent(categories));
    }
}
