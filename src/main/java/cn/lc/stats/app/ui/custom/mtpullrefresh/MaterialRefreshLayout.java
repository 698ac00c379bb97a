/*
 * Frame layout that turns a vertical drag on its content child into pull-to-refresh at the top
 * and, once setLoadMore(true) is called, pull-to-load-more at the bottom. track() runs for both
 * intercepted and directly delivered touch events. It records the down position and picks a pull
 * direction once the drag passes touch slop and the list cannot scroll that way. It then shifts
 * the content by half the drag, capped at distance. On a release past distance it shows the
 * matching ProgressBar and calls the listener. Callers hide the indicators afterwards with
 * finishRefresh or finishRefreshLoadMore.
 */
package cn.lc.stats.app.ui.custom.mtpullrefresh;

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
 * 下拉刷新、上拉加载布局：列表在顶部时下拉松开回调onRefresh，setLoadMore(true)后列表在底部时上拉松开回调onRefreshLoadMore
 */
public class MaterialRefreshLayout extends FrameLayout {

    private MaterialRefreshListener listener;

    private final ProgressBar header;

    private final ProgressBar footer;

    /**
     * Minimum drag in pixels, from the system configuration, before a pull direction is chosen.
     */
    private final int touchSlop;

    /**
     * 60 dp in pixels; it is both the largest content offset and the release threshold.
     */
    private final float distance; // 触发的拉动距离

    private boolean loadMore;

    /**
     * Y of the last ACTION_DOWN; every later delta in track is measured from it.
     */
    private float downY;

    /**
     * Stays 0 until a direction is chosen for the current gesture, and is reset on down, up and
     * cancel.
     */
    private int pull; // 1下拉，-1上拉

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        distance = 60 * getResources().getDisplayMetrics().density;
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        header = new ProgressBar(context);
        footer = new ProgressBar(context);
        header.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        // The indicators become the first two children, so content() has to skip them to find the
        // real content view.
        addView(header, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(footer, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * This setter and setWaveShow accept a value and do nothing with it.
     */
    public void setIsOverLay(boolean isOverlay) {
    }

    public void setWaveShow(boolean showWave) {
    }

    /**
     * 只显示刷新状态，请求由调用者自己发送
     */
    public void autoRefresh() {
        show(header, true);
    }

    public void finishRefresh() {
        show(header, false);
    }

    public void finishRefreshLoadMore() {
        show(footer, false);
    }

    private void show(View indicator, boolean visible) {
        indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // Brought to front so the indicator draws above the content child, which is added
            // after it.
            indicator.bringToFront();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once track returns true during a move, this layout takes over the gesture from the
        // child, and later events arrive in onTouchEvent.
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }

    private boolean track(MotionEvent ev) {
        // dy is computed before the switch; on ACTION_DOWN it uses the previous downY, but that
        // value is not used in that branch.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A direction is fixed only once per gesture. A down-pull needs a drag beyond slop
                // while the list cannot scroll up (-1). An up-pull also needs loadMore and a list
                // that cannot scroll down (1).
                if (pull == 0 && dy > touchSlop && !canScroll(-1)) {
                    pull = 1;
                } else if (pull == 0 && loadMore && dy < -touchSlop && !canScroll(1)) {
                    pull = -1;
                }
                if (pull != 0) {
                    // The offset is half the drag, clamped to 0..distance and signed by pull. For
                    // example, with distance 120 px: pull 1 and dy 200 give min(100, 120) = 100,
                    // so the content moves down 100 px; pull -1 and dy -300 give min(150, 120) =
                    // 120, so it moves up 120 px.
                    content().setTranslationY(pull * Math.max(0, Math.min(pull * dy / 2, distance)));
                }
                return pull != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != 0) {
                    content().setTranslationY(0);
                    // Only a real release past distance fires a callback, never a cancel. Because
                    // the shown offset is halved, the content can sit at full distance before the
                    // finger has travelled far enough; with distance 120 px, dy must exceed 120.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull * dy > distance && listener != null) {
                        if (pull == 1) {
                            show(header, true);
                            listener.onRefresh(this);
                        } else {
                            show(footer, true);
                            listener.onRefreshLoadMore(this);
                        }
                    }
                }
                pull = 0;
                break;
        }
        return false;
    }

    /**
     * Returns the first child that is not an indicator, and falls back to header so the result is
     * never null.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header && getChildAt(i) != footer) {
                return getChildAt(i);
            }
        }
        return header;
    }

    /**
     * Prefers the first AbsListView found anywhere inside this layout; without one it asks the
     * content view itself.
     */
    private boolean canScroll(int direction) {
        View target = findList(this);
        return (target != null ? target : content()).canScrollVertically(direction);
    }

    /**
     * Depth-first search that stops at the first AbsListView instead of descending into it; other
     * non-group children are skipped.
     */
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
