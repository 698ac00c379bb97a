/*
 * Fits a drawable into the padded view with a base matrix (scale, then centre) and keeps user zoom
 * and pan apart in suppMatrix, so a refit after a new drawable or layout change doesn't lose track
 * of either. updateBaseMatrix recomputes the fit whenever the drawable, size or display type
 * changes, and applyMatrix combines both into the image matrix. That is why the scale type is
 * forced to MATRIX. Subclasses change only suppMatrix and then call applyMatrix.
 */
package cn.lc.stats.app.ui.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放图片的基类：按DisplayType把图片放进视图（基础矩阵），缩放和移动记在suppMatrix中
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        FIT_IF_BIGGER // 只在图片比屏幕大时缩小
    }

    public interface OnDrawableChangeListener {
        void onDrawableChanged(Drawable drawable);
    }

    /**
     * Fit of the intrinsic image into the padded area; written only by updateBaseMatrix.
     */
    private final Matrix baseMatrix = new Matrix();

    /**
     * User zoom and pan in view coordinates, applied after the fit; identity means unzoomed. Reset
     * for every new drawable.
     */
    protected final Matrix suppMatrix = new Matrix();

    private DisplayType displayType = DisplayType.FIT_IF_BIGGER;

    private OnDrawableChangeListener drawableChangeListener;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any other scale type would make the ImageView ignore setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        updateBaseMatrix();
    }

    public void setOnDrawableChangedListener(OnDrawableChangeListener listener) {
        drawableChangeListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before the fields exist
        if (suppMatrix == null) {
            return;
        }
        // A new image starts unzoomed and is refit before the listener hears of it.
        suppMatrix.reset();
        updateBaseMatrix();
        if (drawableChangeListener != null) {
            drawableChangeListener.onDrawableChanged(drawable);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing to fit until the view is laid out and the drawable reports a positive size; the
        // old matrix stays until then.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float iw = d.getIntrinsicWidth();
        float ih = d.getIntrinsicHeight();
        // Largest scale at which the whole image fits: a 1000x500 image in a 500x500 area gives
        // min(0.5, 1.0) = 0.5.
        float scale = Math.min(vw / iw, vh / ih);
        // FIT_IF_BIGGER never enlarges: a 200x100 image in 500x500 stays at scale 1 instead of
        // 2.5.
        if (displayType == DisplayType.FIT_IF_BIGGER && scale > 1) {
            scale = 1;
        }
        baseMatrix.setScale(scale, scale);
        // Centres the scaled image: the 1000x500 example becomes 500x250, offset by (0, 125).
        baseMatrix.postTranslate((vw - iw * scale) / 2, (vh - ih * scale) / 2);
        applyMatrix();
    }

    /**
     * 显示基础矩阵加上缩放/移动
     */
    protected void applyMatrix() {
        // A copy keeps baseMatrix unchanged; postConcat applies suppMatrix after the fit, so zoom
        // and pan work in view coordinates.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        setImageMatrix(m);
    }
}
