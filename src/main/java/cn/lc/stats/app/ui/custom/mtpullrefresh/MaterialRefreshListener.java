/*
 * Refresh callbacks: subclasses must handle pull-to-refresh, while load-more and finish do nothing
 * by default.
 */
package cn.lc.stats.app.ui.custom.mtpullrefresh;

public abstract class MaterialRefreshListener {

    // 下拉刷新
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    // 上拉加载更多
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout){}

    public void onfinish(){}
}
