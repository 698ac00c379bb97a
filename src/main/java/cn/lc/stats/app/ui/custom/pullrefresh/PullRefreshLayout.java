package cn.lc.stats.app.ui.custom.pullrefresh;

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
 * 下拉刷新布局：列表在顶部时下拉超过一定距离后松开，显示刷新标志并回调OnRefreshListener.onRefresh()
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;

    private final ProgressBar indicator;

    private final int touchSlop;

    private final float distance; // 触发刷新的下拉距离

    private float downY;

    private boolean pulling;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        distance = 60 * getResources().getDisplayMetrics().density;
        indicator = new ProgressBar(context);
        indicator.setVisibility(View.GONE);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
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
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && dy > touchSlop && !canScrollUp()) {
                    pulling = true;
                }
                if (pulling) {
                    content().setTranslationY(Math.max(0, Math.min(dy / 2, distance)));
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    content().setTranslationY(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy > distance) {
                        setRefreshing(true);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                }
                pulling = false;
                break;
        }
        return false;
    }

    private View content() {
        View child = getChildAt(0);
        return child != indicator || getChildCount() == 1 ? child : getChildAt(1);
    }

    private boolean canScrollUp() {
        View target = findList(this);
        return (target != null ? target : content()).canScrollVertically(-1);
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
