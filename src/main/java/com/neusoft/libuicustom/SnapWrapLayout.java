/*
 * Lays children out in a grid of equal-size cells, filling each row left to right and wrapping to
 * the next row when the width runs out. onMeasure forces every child to exactly one cell and sizes
 * the layout from the child count. onLayout then places the children in child order, centring each
 * one in its cell and shifting it by itemMargin.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按固定单元格大小逐行排列子视图的包裹布局
 */
public class SnapWrapLayout extends ViewGroup {

    /**
     * The cell size and margin are read from resources only in the two-argument constructor; the
     * other constructors leave them at 0 until the setters are called.
     */
    private int cellWidth;
    private int cellHeight;
    private int itemMargin;

    public SnapWrapLayout(Context context) {
        super(context);
    }

    public SnapWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellWidth = (int)context.getResources().getDimension
                (R.dimen.wrap_layout_item_default_width);
        cellHeight = (int)context.getResources().getDimension
                (R.dimen.wrap_layout_item_default_height);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SnapWrapLayout);
        itemMargin = (int)array.getDimension(R.styleable.SnapWrapLayout_item_margin, context.getResources().getDimension
                (R.dimen.wrap_layout_default_margin));
        array.recycle();
    }

    public SnapWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * requestLayout reruns both measure and layout, so the children are remeasured to the new cell
     * size.
     */
    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
        requestLayout();
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //每行表示几个元素
        int itemWidth = cellWidth;
        int itemHeight = cellHeight;
        // Despite its name, rowCount holds the number of cells per row: 300 px of width with 100
        // px cells gives 3.
        int rowCount = itemWidth > 0 ? (r - l) / itemWidth : 1;
        if (rowCount < 0)
            rowCount = 1;
        int childCount = getChildCount();
        int curL = 0;
        int curT = 0;
        //当前行已放置的元素数
        int num = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Children are measured at exactly one cell, so this centring offset is normally 0.
            int childActualLeft = curL + (itemWidth - childWidth) / 2;
            int childActualTop = curT + (itemHeight - childHeight) / 2;

            child.layout(childActualLeft + itemMargin, childActualTop + itemMargin,
                    childActualLeft + childWidth, childActualTop + childHeight);

            // With 3 cells per row, the third child (num 2) resets num and starts a new row. If
            // rowCount is 0 because the width is narrower than a cell, the test is always true and
            // every child gets its own row.
            if(num  >= rowCount - 1){
                num = 0;
                curT += itemHeight;
                curL = 0;
            } else {
                num++;
                curL += itemWidth;
            }

        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paramWidth = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int paramHeight = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        //每个子视图都按单元格大小精确测量
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++){
            View childView = getChildAt(i);
            childView.measure(paramWidth, paramHeight);
        }
        // The preferred width is one cell per child in a single row, and resolveSize caps it to
        // what the parent allows.
        int measureWidth = resolveSize(childCount * cellWidth, widthMeasureSpec);
        // Row count from the cells that fit in the measured width: 5 cells of width 100 in 300 gives 3 per row, so 2 rows.
        int perRow = cellWidth > 0 ? Math.max(1, measureWidth / cellWidth) : 1;
        int rows = Math.max(1, (childCount + perRow - 1) / perRow);
        int measureHeight = resolveSize(cellHeight * rows, heightMeasureSpec);

        setMeasuredDimension(measureWidth, measureHeight); }



}
