/*
 * Shows one image from the intent's "url" extra in a zoomable view, with the "desc" extra as a
 * caption under a toolbar with an up arrow. A single tap or the up arrow closes the screen, while
 * double taps and drawable changes are only logged. Picasso loads the image, passes it through
 * FullScreenTransformation and puts it straight into the touch view.
 */
package cn.lc.stats.app.ui.activity.plus;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.lc.stats.app.common.util.LogUtil;
import cn.lc.stats.app.ui.R;
import cn.lc.stats.app.ui.base.CustomActivity;
import cn.lc.stats.app.ui.imagezoom.ImageViewTouch;
import cn.lc.stats.app.ui.imagezoom.ImageViewTouchBase;
import cn.lc.stats.app.ui.transformation.FullScreenTransformation;

import com.squareup.picasso.Picasso;

public class ImageTouchActivity extends CustomActivity {

    private ImageViewTouch imgt;
    private String url;
    private String desc;
    private TextView tvDesc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_touch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("图片查看");
        imgt = (ImageViewTouch) findViewById(R.id.img_touch);
        imgt.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        imgt.setSingleTapListener(
                new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                    @Override
                    public void onSingleTapConfirmed() {
                        Log.d("imgt", "onSingleTapConfirmed");
                        finish();
                    }
                });

        imgt.setDoubleTapListener(
                new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
                    @Override
                    public void onDoubleTap() {
                        Log.d("imgt", "onDoubleTap");
                    }
                });

        imgt.setOnDrawableChangedListener(
                new ImageViewTouchBase.OnDrawableChangeListener() {
                    @Override
                    public void onDrawableChanged(Drawable drawable) {
                        Log.i("imgt", "onBitmapChanged: " + drawable);
                    }
                });
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        url = getIntent().getStringExtra("url");
        desc = getIntent().getStringExtra("desc");
        // The literal text "undefined" or "null", in any letter case, hides the caption. A real
        // null desc keeps the view visible, and setText(null) shows it empty.
        if("undefined".equalsIgnoreCase(desc) || "null".equalsIgnoreCase(desc)){
            tvDesc.setVisibility(View.GONE);
        }
        tvDesc.setText(desc);
        LogUtil.e("img url",url);
        // A null or empty url skips loading, so the screen shows only the toolbar and caption.
        if (url != null && !"".equals(url))
            Picasso.with(this)
                    .load(url)
                    .transform(new FullScreenTransformation(this))
                    .into(imgt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // This id belongs to the up arrow enabled in onCreate; finishing returns to the
            // calling screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * These lifecycle overrides only call super and keep no state of their own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
