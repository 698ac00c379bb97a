/*
 * Callbacks that a pull-refresh header gets from MaterialRefreshLayout at each stage: begin, drag
 * and release with a fraction, refreshing, and completion.
 */
package cn.lc.stats.app.ui.custom.mtpullrefresh;

public interface MaterialHeadListener {

    // 起始状态（下拉）
    void onBegin(MaterialRefreshLayout materialRefreshLayout);

    // 下拉中
    void onPull(MaterialRefreshLayout materialRefreshLayout, float fraction);

    // 释放刷新
    void onRelease(MaterialRefreshLayout materialRefreshLayout, float fraction);

    // 刷新中()
    void onRefreshing(MaterialRefreshLayout materialRefreshLayout);

    // 完成刷新
    void onComlete(MaterialRefreshLayout materialRefreshLayout);
}
