// Stand-in for MaterialDesignLibrary's ButtonFloatSmall: a ButtonFloat sized by its layout.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ButtonFloatSmall extends ButtonFloat {

    public ButtonFloatSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
