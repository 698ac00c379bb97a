// Stand-in for MaterialDesignLibrary's Switch: a track and thumb that flip on a tap, drawn in the
// view's background colour when on and in grey when off.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

public class Switch extends View {

    public interface OnCheckListener {
        void onCheck(Switch view, boolean check);
    }

    private static final int OFF_COLOR = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int onColor = 0xFF4169E1;
    private boolean check;
    private OnCheckListener onCheckListener;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            onColor = ((ColorDrawable) getBackground()).getColor();
            setBackground(null);
        }
        setClickable(true);
    }

    /** Sets the state without telling the listener. */
    public void setChecked(boolean check) {
        this.check = check;
        invalidate();
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    /** A tap flips the state and tells the listener. */
    @Override
    public boolean performClick() {
        setChecked(!check);
        if (onCheckListener != null) {
            onCheckListener.onCheck(this, check);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float r = h / 2;
        track.set(0, 0, getWidth(), h);
        paint.setColor(check ? onColor : OFF_COLOR);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb jumps straight to its end, whereas the library's Switch animates its ball
        // across.
        canvas.drawCircle(check ? getWidth() - r : r, r, r * 0.8f, paint);
    }
}
