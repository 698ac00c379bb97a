package cn.lc.stats.app.ui.custom.simplecache;

import java.io.File;

import android.content.Context;

/**
 * 简单的文件缓存，缓存目录位于程序的cache目录下
 */
public class ACache {

    private static ACache instance;

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context ctx) {
        if (instance == null) {
            instance = new ACache(new File(ctx.getCacheDir(), "ACache"));
        }
        return instance;
    }
}
