/*
 * The directions a swipe refresh can come from, each carrying an int code that getFromInt maps
 * back to a constant.
 */
package cn.lc.stats.app.ui.custom.swipyrefresh;

public enum  SwipyRefreshLayoutDirection {

    TOP(0),
    BOTTOM(1),
    BOTH(2);

    private int mValue;

    SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }

    /**
     * Linear search over values(); a code with no match, such as 5, returns BOTH rather than null.
     */
    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection mode : SwipyRefreshLayoutDirection.values()) {
            if (mode.mValue == value) {
                return mode;
            }
        }
        return BOTH;
    }

}
