/*
 * Draws a spinning progress indicator: a light grey full ring with a blue quarter arc whose start
 * angle advances 8 degrees per frame. onDraw both paints and advances the angle, then requests the
 * next animation frame while the view is shown. The animation therefore drives itself and stops
 * requesting frames once the view or an ancestor is hidden.
 */
package cn.lc.stats.app.ui.custom.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 旋转的进度圈：可见时不停旋转的圆弧
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bounds = new RectF();

    /**
     * Start angle of the arc in degrees, kept below 360 by the modulo in onDraw (352 + 8 wraps to
     * 0).
     */
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ring and arc share a 3 dp stroke width.
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.rgb(0x33, 0x99, 0xdd));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 40 dp square, but resolveSize lets exact or smaller parent constraints win.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by a full stroke width so the stroke, which is centred on the rect edge, is not
        // clipped.
        float inset = barPaint.getStrokeWidth();
        // The smaller padded side is used so the circle stays round; it is anchored at the
        // top-left padding corner rather than centred.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getPaddingLeft() + size - inset, getPaddingTop() + size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, angle, 90, false, barPaint);
        // The frame loop continues only while the view is shown, so a hidden wheel stops asking
        // for redraws.
        if (isShown()) {
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
