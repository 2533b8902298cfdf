/*
 * Callback for a downloaded Bitmap, which is null when loading failed.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.graphics.Bitmap;

public interface OnBitmapLoadedListener {
    public void onBitmapLoaded(Bitmap result);
}
