/*
 * Loads a bitmap from a URL or a drawable id and hands it to a callback.
 */
package cn.lc.stats.app.ui.custom.pugnotification;

public interface ImageLoader {
    void load(String urlString, OnImageLoadingCompleted onImageLoadingCompleted);
    void load(int drawableId, OnImageLoadingCompleted onImageLoadingCompleted);
}
