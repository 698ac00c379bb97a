package cn.lc.stats.app.ui.imagezoom.graphics;

import android.graphics.Bitmap;

/**
 * Provides neccessary methods for TouchImageView to work properly with
 * Shaders/SourceGenerators
 * 
 */
public interface IBitmapDrawable {

  /**
   * Gives TouchImageView direct access to the drawable's bitmap.
   */
  Bitmap getBitmap();
}
