/*
 * Lazily creates one shared instance on first get; synchronized so concurrent first calls still
 * produce one object. The Context is unused.
 */
package cn.lc.stats.app.ui.custom.simplecache;

import android.content.Context;

/**
 * 简单缓存，全程序一个实例
 */
public class ACache {

    private static ACache instance;

    public static synchronized ACache get(Context ctx) {
        if (instance == null) {
            instance = new ACache();
        }
        return instance;
    }
}
