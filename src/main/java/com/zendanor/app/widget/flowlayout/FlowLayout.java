/*
 * onMeasure measures every visible child with its margins, then runs arrange in measuring mode to
 * get the height of the shown rows and the widest row. onLayout runs arrange again with the
 * assigned width and places the children. Both passes reset overFlow and widest, so isOverFlow
 * reflects the most recent pass. setLimit toggles the row cap and requests a new layout.
 */
package com.zendanor.app.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup that places its children left to right in rows, wrapping to a new row when the width
 * runs out, and honours each child's MarginLayoutParams margins. When limited it shows at most
 * LIMIT_ROWS rows and reports whether more rows were left out.
 */
public class FlowLayout extends ViewGroup {

    /** Rows shown while the layout is limited. */
    private static final int LIMIT_ROWS = 2;

    private boolean limit;
    private boolean overFlow;
    private int widest;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True when the last layout pass hid rows because of the limit. */
    public boolean isOverFlow() {
        return overFlow;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means no wrapping, so every child goes on one row; otherwise the
        // usable width excludes horizontal padding.
        int maxW = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // With 0 used space, each child may take the full spec minus padding and its own
                // margins.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        // Measuring mode places no children; widest, set as a side effect, supplies the content
        // width.
        int h = arrange(maxW, false) + getPaddingTop() + getPaddingBottom();
        int w = widest + getPaddingLeft() + getPaddingRight();
        // resolveSize honours EXACTLY and caps AT_MOST; for example, content 300 in AT_MOST 250
        // becomes 250.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are recomputed from the width actually assigned, minus padding.
        arrange(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the measured children in rows no wider than maxW, placing them when layout is true.
     * Children past the row limit get an empty frame. Returns the height of the shown rows.
     */
    private int arrange(int maxW, boolean layout) {
        int x = 0, y = 0, rowH = 0, rows = 0;
        widest = 0;
        overFlow = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The cast holds because checkLayoutParams and the generateLayoutParams overrides
            // below give every child MarginLayoutParams.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int w = cw + lp.leftMargin + lp.rightMargin;
            // A row opens for the first visible child, and when the next child would overrun a row
            // that already holds something. The x > 0 test puts a child wider than maxW on a row
            // of its own instead of leaving an empty row before it.
            if (!overFlow && (rows == 0 || (x > 0 && x + w > maxW))) {
                // Once two rows are used, the child that would open a third sets overFlow, and it
                // and every later child are hidden. For example, with maxW 100 and five children
                // 60 wide, the third to fifth children are hidden.
                if (limit && rows == LIMIT_ROWS) {
                    overFlow = true;
                } else {
                    // y advances by the finished row's tallest child plus margins; rowH is 0
                    // before the first row, so the first row stays at y 0.
                    y += rowH;
                    x = 0;
                    rowH = 0;
                    rows++;
                }
            }
            if (overFlow) {
                if (layout) {
                    // A zero-size frame hides the child while leaving it attached and its
                    // visibility unchanged.
                    child.layout(0, 0, 0, 0);
                }
                continue;
            }
            if (layout) {
                int left = getPaddingLeft() + x + lp.leftMargin;
                int top = getPaddingTop() + y + lp.topMargin;
                child.layout(left, top, left + cw, top + ch);
            }
            x += w;
            rowH = Math.max(rowH, ch + lp.topMargin + lp.bottomMargin);
            // widest includes child margins but not padding; onMeasure adds the padding.
            widest = Math.max(widest, x);
        }
        // Height of the shown rows up to the last one's bottom; it is 0 when no child is visible.
        return y + rowH;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    /**
     * Rejecting other params makes addView convert them through
     * generateLayoutParams(LayoutParams), which keeps the cast in arrange valid.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
