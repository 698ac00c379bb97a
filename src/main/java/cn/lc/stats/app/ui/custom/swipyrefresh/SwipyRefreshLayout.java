package cn.lc.stats.app.ui.custom.swipyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 上下拉刷新布局：列表在顶部时下拉松开回调onRefresh(TOP)，列表在底部时上拉松开回调onRefresh(BOTTOM)
 */
public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private OnRefreshListener listener;

    private final ProgressBar indicator;

    private final int touchSlop;

    private final float distance; // 触发的拉动距离

    private float downY;

    private int pull; // 1下拉，-1上拉

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        distance = 60 * getResources().getDisplayMetrics().density;
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        indicator = new ProgressBar(context);
        indicator.setVisibility(View.GONE);
        addView(indicator, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 只显示或隐藏刷新标志
     */
    public void setRefreshing(boolean refreshing) {
        indicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            indicator.bringToFront();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0 && dy > touchSlop && !canScroll(-1)) {
                    pull = 1;
                } else if (pull == 0 && dy < -touchSlop && !canScroll(1)) {
                    pull = -1;
                }
                if (pull != 0) {
                    content().setTranslationY(pull * Math.max(0, Math.min(pull * dy / 2, distance)));
                }
                return pull != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != 0) {
                    content().setTranslationY(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull * dy > distance) {
                        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL
                                | (pull == 1 ? Gravity.TOP : Gravity.BOTTOM);
                        indicator.requestLayout();
                        setRefreshing(true);
                        if (listener != null) {
                            listener.onRefresh(pull == 1 ? SwipyRefreshLayoutDirection.TOP
                                    : SwipyRefreshLayoutDirection.BOTTOM);
                        }
                    }
                }
                pull = 0;
                break;
        }
        return false;
    }

    private View content() {
        View child = getChildAt(0);
        return child != indicator || getChildCount() == 1 ? child : getChildAt(1);
    }

    private boolean canScroll(int direction) {
        View target = findList(this);
        return (target != null ? target : content()).canScrollVertically(direction);
    }

    private static View findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof ViewGroup && !(child instanceof AbsListView)
                    ? findList((ViewGroup) child) : child;
            if (found instanceof AbsListView) {
                return found;
            }
        }
        return null;
    }
}
