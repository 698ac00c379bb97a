/*
 * Gives out one BitmapUtils shared by the whole process, and a fresh display config on each call.
 */
package cn.lc.stats.app.common.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 图片加载工具
 */
public class BitmapHelp
{
    private static BitmapUtils bitmapUtils;

    /**
     * 共用一个BitmapUtils
     */
    public static synchronized BitmapUtils getBitmapUtils(Context context)
    {
        // The check runs under the class lock, so concurrent first calls still build only one
        // instance.
        if (bitmapUtils == null)
        {
            // The application context is used, so the cached instance does not keep alive the
            // activity or service that first asked for it.
            bitmapUtils = new BitmapUtils(context.getApplicationContext());
        }
        return bitmapUtils;
    }

    /**
     * 每次返回新的配置，调用者可以修改
     */
    public static BitmapDisplayConfig getBitmapConfig()
    {
        return new BitmapDisplayConfig();
    }
}
