// Stand-in for xUtils' BitmapDisplayConfig: the size and load-failed image of one display call.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * Holds only two settings; xUtils' class also has loading drawable and animation.
 */
public class BitmapDisplayConfig {

    private BitmapSize bitmapMaxSize;
    private Drawable loadFailedDrawable;

    public BitmapDisplayConfig() {
    }

    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }
}
