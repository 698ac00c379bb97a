// Stand-in for MaterialDesignLibrary's ButtonRectangle: a plain button; it draws no ripple.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Kept for callers; this stand-in has no ripple to time. */
    public void setRippleSpeed(float rippleSpeed) {
    }
}
