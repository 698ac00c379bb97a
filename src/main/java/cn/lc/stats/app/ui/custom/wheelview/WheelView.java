/*
 * Vertical scroll picker that places item rows in a LinearLayout with offset blank rows above and
 * below. It sizes itself to exactly 2*offset+1 rows, so the selected item sits in the middle row.
 * Scrolling maps the scroll position to an item index and recolours the rows, and a finger lift
 * snaps to the nearest row. setItems rebuilds every row and resets to the first item, and
 * setOffset reruns it.
 */
package cn.lc.stats.app.ui.custom.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 滚轮选择器：中间一行为选中项，上下各显示offset行
 */
public class WheelView extends ScrollView {

    private final LinearLayout views;

    private final int itemHeight;

    /**
     * Replaced by a copy in setItems, so later changes to the caller's list do not reach the rows.
     */
    private List<String> items = new ArrayList<String>();

    private int offset = 1;

    /**
     * Index into items, not rows; the matching row is selectedIndex + offset because of the
     * leading blanks.
     */
    private int selectedIndex;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        // Rows are rebuilt because the number of blank padding rows depends on offset.
        setItems(items);
    }

    public void setItems(List<String> list) {
        items = new ArrayList<String>(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        for (String item : items) {
            views.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        // Selection and scroll are reset here, and refreshRows is called directly because
        // scrollTo(0, 0) at the top may not trigger onScrollChanged.
        selectedIndex = 0;
        scrollTo(0, 0);
        refreshRows();
        requestLayout();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        return tv;
    }

    private void refreshRows() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(
                    i == selectedIndex + offset ? Color.rgb(0x02, 0x88, 0xce) : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to 2*offset+1 rows whatever the parent asks; with offset 1 and 40 dp
        // rows the wheel is 120 dp tall.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The scroll offset divided by the row height and rounded gives the index, clamped to the
        // item range. For example, at density 2 rows are 80 px, so t = 130 gives 1.625, which
        // rounds to 2. With an empty list the upper bound is -1 and max turns it into 0.
        int index = Math.max(0, Math.min(items.size() - 1, Math.round((float) t / itemHeight)));
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshRows();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // 停在最近的一行上
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, selectedIndex * itemHeight);
                }
            }, 200);
        }
        return handled;
    }
}
