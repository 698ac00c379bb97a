// Stand-in for xUtils' BitmapUtils: hands image loading on to Picasso.
package com.lidroid.xutils;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

public class BitmapUtils {

    private final Context context;
    private Animation loadAnimation;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /** The animation played on a view once its image is loaded. */
    public BitmapUtils configDefaultImageLoadAnimation(Animation animation) {
        this.loadAnimation = animation;
        return this;
    }

    /** Loads uri into the view when it is an ImageView; an empty uri loads nothing. */
    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        // An empty uri or a non-ImageView leaves the view untouched here. xUtils shows the
        // load-failed drawable for an empty uri and sets other views' backgrounds.
        if (!(container instanceof ImageView) || TextUtils.isEmpty(uri)) {
            return;
        }
        final ImageView view = (ImageView) container;
        RequestCreator request = Picasso.with(context).load(uri);
        if (config != null && config.getBitmapMaxSize() != null) {
            request.resize(config.getBitmapMaxSize().getWidth(), config.getBitmapMaxSize().getHeight())
                    .centerInside().onlyScaleDown();
        }
        if (config != null && config.getLoadFailedDrawable() != null) {
            request.error(config.getLoadFailedDrawable());
        }
        final Animation animation = loadAnimation;
        request.into(view, new Callback() {
            @Override
            public void onSuccess() {
                if (animation != null) {
                    view.startAnimation(animation);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /** Deletes the HTTP response cache that Picasso's downloader keeps its images in. */
    public void clearDiskCache() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            try {
                cache.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
