/*
 * Base activity for the home screen. When existSDcard() returns false, it shows a short toast
 * asking for an SD card and finishes itself.
 */
package cn.lc.stats.app.ui.base;

import android.os.Bundle;
import android.widget.Toast;

/**
 * 首页使用抽象
 */
public class CustomHomeActivity extends CustomActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!existSDcard()) {
            Toast.makeText(getApplicationContext(),"请插入SD卡", Toast.LENGTH_SHORT).show();
            this.finish();
        }
        super.onCreate(savedInstanceState);
    }
}
