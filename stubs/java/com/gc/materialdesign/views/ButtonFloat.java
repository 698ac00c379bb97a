// Stand-in for MaterialDesignLibrary's ButtonFloat: a round button, a filled circle in the view's
// background colour (darker while pressed) with its content description as a white word, that can be
// shown and hidden.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

public class ButtonFloat extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFF4169E1;

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            color = ((ColorDrawable) getBackground()).getColor();
            setBackground(null);
        }
        setClickable(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hiding only makes the view INVISIBLE, whereas the library's ButtonFloat slides the button
     * away with an animation.
     */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        paint.setColor(isPressed() ? Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4,
                Color.blue(color) * 3 / 4) : color);
        canvas.drawCircle(cx, cy, r, paint);
        // The library's ButtonFloat draws an icon drawable on the circle, not the content
        // description as text.
        if (getContentDescription() != null) {
            String word = getContentDescription().toString();
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(1.4f * r / Math.max(2, word.length()));
            canvas.drawText(word, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
