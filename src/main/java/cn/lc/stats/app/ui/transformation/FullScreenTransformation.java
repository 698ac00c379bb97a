/*
 * Picasso transformation that scales each bitmap to the display width and keeps its aspect ratio,
 * recycling the source when a new bitmap replaces it.
 */
package cn.lc.stats.app.ui.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * 把图片缩放到屏幕宽度，高度按比例
 */
public class FullScreenTransformation implements Transformation {

    private final int screenWidth;

    public FullScreenTransformation(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (screenWidth <= 0 || source.getWidth() == screenWidth) {
            return source;
        }
        // Height follows the width ratio and is at least 1: a 540x300 source on a 1080-wide screen
        // gives 600.
        int height = Math.max(1, Math.round(source.getHeight() * (float) screenWidth / source.getWidth()));
        Bitmap result = Bitmap.createScaledBitmap(source, screenWidth, height, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The width is part of the key, so results for different screen widths are cached apart.
        return "FullScreenTransformation(width=" + screenWidth + ")";
    }
}
