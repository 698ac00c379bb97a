/*
 * Turns touches on a zoomable image into three gestures: a confirmed single tap is passed to a
 * listener, a double tap switches between the plain fit and a 2x zoom around the touch point, and
 * a drag pans only while zoomed. Every change goes into the inherited suppMatrix and is shown by
 * applyMatrix, which lays it over the base fit. onTouchEvent sends each event through the one
 * GestureDetector built in the constructor.
 */
package cn.lc.stats.app.ui.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 可触摸的图片：单击回调，双击放大/还原，放大后可拖动
 */
public class ImageViewTouch extends ImageViewTouchBase {

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    public interface OnImageViewTouchDoubleTapListener {
        void onDoubleTap();
    }

    /**
     * Zoom a double tap puts on top of the base fit: an image fitted to 100 pixels wide shows 200
     * pixels wide.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final GestureDetector gestureDetector;

    private OnImageViewTouchSingleTapListener singleTapListener;

    private OnImageViewTouchDoubleTapListener doubleTapListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming ACTION_DOWN makes onTouchEvent return true, so the view keeps getting
                // the rest of the gesture; without it no tap, double tap or scroll would be
                // recognized.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // An identity suppMatrix means neither zoom nor pan, so the tap zooms in around
                // its point; any other state, a pan included, goes back to the plain fit.
                if (suppMatrix.isIdentity()) {
                    suppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                } else {
                    suppMatrix.reset();
                }
                applyMatrix();
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // An unzoomed image doesn't pan; returning false lets onTouchEvent fall through to
                // the ImageView's own handling.
                if (suppMatrix.isIdentity()) {
                    return false;
                }
                // The distances are the old position minus the new one, so they are negated: a
                // finger moving 30 pixels right gives distanceX -30 and moves the image 30 pixels
                // right.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setDoubleTapListener(OnImageViewTouchDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; only events it doesn't consume reach
        // ImageView.onTouchEvent.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
