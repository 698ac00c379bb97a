/*
 * Adapts MaterialRefreshLayout to one callback that receives a direction: a pull-down release
 * reports TOP and a pull-up release reports BOTTOM. Load-more is switched on in the constructor so
 * both directions are tracked.
 */
package cn.lc.stats.app.ui.custom.swipyrefresh;

import android.content.Context;
import android.util.AttributeSet;

import cn.lc.stats.app.ui.custom.mtpullrefresh.MaterialRefreshLayout;
import cn.lc.stats.app.ui.custom.mtpullrefresh.MaterialRefreshListener;

/**
 * 上下拉刷新布局：列表在顶部时下拉松开回调onRefresh(TOP)，列表在底部时上拉松开回调onRefresh(BOTTOM)
 */
public class SwipyRefreshLayout extends MaterialRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, up-pulls would never be detected and BOTTOM would never be reported.
        setLoadMore(true);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout layout) {
                listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout layout) {
                listener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
            }
        });
    }

    /**
     * 只显示或隐藏刷新标志
     */
    public void setRefreshing(boolean refreshing) {
        // Showing affects only the header, while hiding clears both indicators, so a footer shown
        // by a pull-up is dismissed as well.
        if (refreshing) {
            autoRefresh();
        } else {
            finishRefresh();
            finishRefreshLoadMore();
        }
    }
}
