/*
 * Base activity that closes the page on a rightward fling and offers helpers for external storage
 * state, the version name and screen metrics. The gesture detector mgd is built in onCreate, so
 * subclasses must call super.onCreate before they use it. Nothing in this class passes touch
 * events to mgd, so a subclass has to feed events to it before a fling can fire. getDensity
 * converts the 100 dp fling threshold into pixels.
 */
package cn.lc.stats.app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 所有页面的基类
 */
public class CustomActivity extends AppCompatActivity {

    // 手势检测：向右滑动关闭页面
    protected GestureDetector mgd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mgd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event may be null; the page then stays open and the fling is not
                // consumed.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Closes only on a rightward move of more than 100 dp that is more horizontal than
                // vertical. For example, at density 2 the threshold is 200 px, so a fling of 250
                // px right and 80 px down finishes the page, while 250 px left does not.
                if (dx > 100 * getDensity() && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * SD卡是否挂载
     */
    public boolean existSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 程序版本名
     */
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * 标题栏搜索按钮，由子类实现
     */
    public void onClickSearch(View v) {
    }
}
