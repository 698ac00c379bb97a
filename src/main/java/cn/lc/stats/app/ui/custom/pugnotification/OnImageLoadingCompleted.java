/*
 * Callback that receives the bitmap once an ImageLoader finishes loading it.
 */
package cn.lc.stats.app.ui.custom.pugnotification;

import android.graphics.Bitmap;

public interface OnImageLoadingCompleted{
    void imageLoadingCompleted(Bitmap bitmap);
}
