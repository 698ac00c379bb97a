/*
 * FrameLayout with no behaviour of its own, only the two-argument constructor used when inflating
 * from XML.
 */
package cn.lc.stats.app.ui.custom.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 滑动返回布局，SwipeBackActivityBase.getSwipeBackLayout()的类型
 */
public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
