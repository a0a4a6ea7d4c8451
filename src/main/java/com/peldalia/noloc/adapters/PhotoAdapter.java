package com.peldalia.noloc.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldalia.noloc.NolocApplication;
import com.peldalia.noloc.R;
import com.peldalia.noloc.events.GalleryItemClickedEvent;
import com.peldalia.noloc.models.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoItemViewHolder> {
    
    private static final String LOG_TAG = PhotoAdapter.class.getSimpleName();
    
    /* Used to Determine VIEWHOLDER DIFFERENTNESS */
    private static final int LARGE = 1;
    private static final int SMALL = 2;
    
    /* Members */
    private ArrayList<Photo> mPhotos;
    /**
     * Holds the display density. It stays 0 only until the constructor runs.
     */
    private float mScale = 0;
    
    
    /**
     * Primary constructor of the adapter, initializes items
     * and scale, which is the display density used to convert
     * dp to pixels
     * @param context           The activity context
     * @param photos            The initial data set
     */
    public PhotoAdapter(Context context, ArrayList<Photo> photos) {
        // The caller's list is kept, not copied, so changes made outside the adapter need a notify
        // call to show.
        mPhotos = photos;
        mScale = context.getResources().getDisplayMetrics().density;
    }
    
    
    @Override
    public PhotoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.photo_item, parent, false);
        
        PhotoItemViewHolder holder = new PhotoItemViewHolder(view);
        if (viewType == LARGE) {
            // Converts dp to pixels and rounds to the nearest pixel. At density 2.0, 250 dp gives
            // (int)(500.5) = 500 px.
            holder.mImageView.getLayoutParams().height = (int) (250 * mScale + 0.5F);
        } else {
            holder.mImageView.getLayoutParams().height = (int) (150 * mScale + 0.5F);
        }
        
        return holder;
    }
    
    @Override
    public void onBindViewHolder(final PhotoItemViewHolder holder, int position) {
        final Photo photo = mPhotos.get(position);
        
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row is bound, so the
                // photo stays right after inserts shift rows. After clear() or a data change the
                // row has no position until the next layout, and the tap does nothing.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    NolocApplication.getBus().post(new GalleryItemClickedEvent(mPhotos.get(holder.getAdapterPosition())));
                }
            }
        });
        
        Picasso.with(holder.mImageView.getContext())
            .load(photo.getThumbnail().getUrl())
            .fit()
            .centerCrop()
            .into(holder.mImageView);
    }
    
    
    public void addAll(List<Photo> photos) {
        // The old size is the index where the new items start, so it must be read before adding.
        int insertedIndex = getItemCount();
        mPhotos.addAll(photos);
        notifyItemRangeInserted(insertedIndex, photos.size());
    }
    
    @Override
    public int getItemCount() {
        return mPhotos.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // Every fourth item (positions 0, 4, 8 and so on) uses the taller 250 dp row, and the rest
        // use 150 dp.
        return (position % 4 == 0) ? LARGE : SMALL;
    }
    
    public void clear() {
        mPhotos.clear();
        notifyDataSetChanged();
    }
    
    public Object[] getArray() {
        return mPhotos.toArray();
    }
    
    
    /* VIEWHOLDERS */
    
    public class PhotoItemViewHolder extends RecyclerView.ViewHolder {
        
        public ImageView mImageView;
        
        public PhotoItemViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.photo_image_view);
        }
    }
}
