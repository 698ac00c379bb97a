/*
 * Bridges JavaScript in a WebView to the native image viewer: a script calls intoImagShow, which
 * starts ImageTouchActivity with the url and desc extras.
 */
package cn.lc.stats.app.ui.jsimp;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.lc.stats.app.ui.activity.plus.ImageTouchActivity;

public class JSImgClick implements JSImgClickImp {

    private Context context;

    public JSImgClick(Context c){
        this.context = c;
    }

    /**
     * Returns true whenever startActivity returns without throwing.
     */
    @Override
    @JavascriptInterface
    public boolean intoImagShow(String url, String desc) {
        Intent i = new Intent(context, ImageTouchActivity.class);
        i.putExtra("url",url);
        i.putExtra("desc",desc);
        context.startActivity(i);
        return true;
    }
}
