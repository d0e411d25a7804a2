package com.image.request;

import android.graphics.Bitmap;

public interface Transformation2 {
    /** Returns the transformed bitmap */
    Bitmap transform(Bitmap source);

    /** Returns the Unique Key for the Transformation */
    String key();
}
