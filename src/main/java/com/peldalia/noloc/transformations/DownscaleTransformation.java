/*
 * A Picasso transformation that shrinks a bitmap so its longer side matches a limit read from
 * resources, keeping the aspect ratio; a bitmap with both sides under the limit is returned
 * unchanged.
 */
package com.peldalia.noloc.transformations;

import android.graphics.Bitmap;

import com.peldalia.noloc.NolocApplication;
import com.peldalia.noloc.R;
import com.squareup.picasso.Transformation;

public class DownscaleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {

        int downsizeDimen = NolocApplication.getContext().getResources()
                .getInteger(R.integer.downsize_dimension_limit);

        int sourceHeight = source.getHeight();
        int sourceWidth = source.getWidth();
        int maximumDimension = (sourceHeight > sourceWidth) ? sourceHeight : sourceWidth;

        if (sourceHeight < downsizeDimen && sourceWidth < downsizeDimen) return source;

        // Example with a limit of 1000: a 4000 by 3000 source gives ratio 0.25 and a 1000 by 750
        // result, and the compound assignments below truncate the float products to int.
        float ratio = (float) downsizeDimen / maximumDimension;

        sourceHeight *= ratio;
        sourceWidth *= ratio;

        Bitmap result = Bitmap.createScaledBitmap(source, sourceWidth,
                sourceHeight, false);

        // createScaledBitmap may hand back the source itself when the size is unchanged
        if (result != source) source.recycle();

        return result;
    }

    @Override
    public String key() {
        return "downscale()";
    }

}
