package com.image.request;

import android.graphics.Bitmap;

/**
 * key() must be equal only for transformations that produce identical bitmaps.
 */
public interface Transformation {
    /** Returns the transformed bitmap */
    Bitmap transform(Bitmap source);

    /** Returns the Unique Key for the Transformation */
    String key();
}
