/*
 * Adapts MaterialRefreshLayout to a refresh callback with no arguments: a pull-down release calls
 * OnRefreshListener.onRefresh(). Load-more is never switched on here, so pull-up is not tracked.
 * setRefreshing only toggles the header indicator and sends no request.
 */
package cn.lc.stats.app.ui.custom.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import cn.lc.stats.app.ui.custom.mtpullrefresh.MaterialRefreshLayout;
import cn.lc.stats.app.ui.custom.mtpullrefresh.MaterialRefreshListener;

/**
 * 下拉刷新布局：列表在顶部时下拉超过一定距离后松开，显示刷新标志并回调OnRefreshListener.onRefresh()
 */
public class PullRefreshLayout extends MaterialRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Replaces any earlier listener; the given listener is captured and called on each
        // qualifying pull-down release.
        setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout layout) {
                listener.onRefresh();
            }
        });
    }

    /**
     * 只显示或隐藏刷新标志
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            autoRefresh();
        } else {
            finishRefresh();
        }
    }
}
