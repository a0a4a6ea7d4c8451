package com.peldalia.noloc.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalia.noloc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;


/**
 * This is the adapter that populates the listview inside
 * the Navigation Drawer. The list view allows the user to see
 * different Photo Categories
 */
public class CategoryAdapter extends ArrayAdapter<String> {
    
    private static final String LOG_TAG = CategoryAdapter.class.getSimpleName();
    
    /* Members */
    private List<String> items;
    @LayoutRes
    private int mLayoutRes;
    private int mSelectedPosition = 0;
    
    
    /* Instance of the adapter with the given params */
    private CategoryAdapter(Context context, @LayoutRes int resource, List<String> objects) {
        super(context, resource, objects);
        this.items = objects;
        this.mLayoutRes = resource;
    }
    
    
    /**
     * Factory method that always appends headerview and {ALL} to the tops
     * of the list
     * @param context       The activity context
     * @param resource      The layout used for the item
     * @param objects       The category objects
     * @return              The adapter instance
     */
    public static CategoryAdapter getInstance(Context context, @LayoutRes int resource, List<String> objects) {
        List<String> allItems = new ArrayList<>();
        // Index 0 is an empty placeholder that getView draws as the drawer header, and index 1 is
        // the "All" entry, so real categories start at index 2.
        allItems.add(0, "");
        allItems.add(1, "All");
        allItems.addAll(objects);
        // A fresh list is passed, so the caller's list is never modified here.
        return new CategoryAdapter(context, resource, allItems);
    }
    
    
    /**
     * Replaces the categories, putting the header entry and {ALL}
     * in front of the given list
     * @param categories    The category names
     */
    public void setCategories(List<String> categories) {
        // clear() and addAll() work on the list held by ArrayAdapter, which is the same list that
        // getCount() reads through items.
        clear();
        // This inserts into the caller's list, so it must be mutable, and the caller will see the
        // two extra entries at the front afterwards.
        categories.add(0, "");
        categories.add(1, "All");
        addAll(categories);
        notifyDataSetChanged();
    }
    
    
    /**
     * Set the position of the listview item being selected
     * @param position      The currently selected position
     */
    public void setSelectedPosition(int position) { mSelectedPosition = position; }
    
    /**
     * Get the position of the item being selected
     * @return              The selected position
     */
    public int getSelectedPosition() { return mSelectedPosition; }
    
    
    /**
     * Returns only the real category names, skipping the header and "All" at indexes 0 and 1. For
     * a count of 5 it returns indexes 2, 3 and 4.
     */
    public ArrayList<String> getCategories() {
        ArrayList<String> categories = new ArrayList<>();
        for (int i = 2, size = getCount(); i < size; i++) {
            categories.add(getItem(i));
        }
        return categories;
    }
    
    
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position, including "All", uses the category
        // row.
        switch (position) {
            case 0:
                return R.layout.drawer_header_item;
            default:
                return R.layout.category_item;
        }
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The tag check matters because a recycled view may come from the other row type. Reusing
        // it without a new inflate would cast the wrong holder.
        if (position == 0) {
            HeaderViewHolder headerHolder;
            if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_header_item, parent, false);
                headerHolder = new HeaderViewHolder(convertView);
                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderViewHolder) convertView.getTag();
            }
            Picasso.with(getContext())
                .load(R.drawable.header_bg)
                .fit()
                .into(headerHolder.mHeaderImage);
        } else {
            CategoryViewHolder categoryHolder;
            if (convertView == null || !(convertView.getTag() instanceof CategoryViewHolder)) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_item, parent, false);
                categoryHolder = new CategoryViewHolder(convertView);
                convertView.setTag(categoryHolder);
            } else {
                categoryHolder = (CategoryViewHolder) convertView.getTag();
            }
            // Both branches set the background, the colour and the text, so a recycled row never
            // keeps the highlight from another position.
            if (position == mSelectedPosition) {
                convertView.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.colorPrimary));
                categoryHolder.mCategory.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                categoryHolder.mCategory.setText(getItem(position));
            } else {
                convertView.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.background));
                categoryHolder.mCategory.setTextColor(getContext().getResources().getColor(R.color.text_70));
                categoryHolder.mCategory.setText(getItem(position));
            }
        }
        return convertView;
    }
    
    
    /* VIEWHOLDERS */
    
    public class CategoryViewHolder {
        
        public TextView mCategory;
        
        public CategoryViewHolder(View view) {
            mCategory = (TextView) view.findViewById(R.id.drawer_text);
        }
    }
    
    public class HeaderViewHolder {
        
        public ImageView mHeaderImage;
        
        public HeaderViewHolder(View view) {
            mHeaderImage = (ImageView) view.findViewById(R.id.drawer_header_image);
        }
    }
}
