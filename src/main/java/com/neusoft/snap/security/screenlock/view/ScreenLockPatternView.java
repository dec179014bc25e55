/*
 * A 3×3 touch grid on which the user drags across dots to draw a pattern. Touch events call hit,
 * which appends each newly reached cell to the ordered pattern list and marks it in checked.
 * onDraw paints the dots, the connecting lines and a trailing line to the finger from those same
 * fields. The listener hears the start, each added cell, and on lift either the finished pattern
 * or a clear; it always receives copies of the list. setDisplayMode lets the caller recolour the
 * pattern, for example after a failed check, until the next clearPattern or touch down.
 */
package com.neusoft.snap.security.screenlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 手势图案绘制控件
 */
public class ScreenLockPatternView extends View {

    public enum DisplayMode { Correct, Wrong }

    public interface PatternListener {
        void onPatternStart();
        void onPatternCleared();
        void onPatternCellAdded(List<PatternCell> pattern);
        void onPatternDetected(List<PatternCell> pattern);
    }

    public static class PatternCell {
        public final int row;
        public final int column;

        PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row-major index from 0 to 8: row 1, column 2 gives 5. PatternChecker hashes these
         * digits.
         */
        public int getIndex() {
            return row * 3 + column;
        }
    }

    /**
     * The order of the cells as drawn. It is kept in step with checked, which stops a cell from
     * being added twice.
     */
    private final List<PatternCell> pattern = new ArrayList<>();
    private final boolean[][] checked = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * The last touch position, used only to draw the trailing line while the finger is down.
     */
    private float touchX, touchY;
    private boolean drawing;

    public ScreenLockPatternView(Context context) {
        this(context, null);
    }

    public ScreenLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : checked) java.util.Arrays.fill(row, false);
        // Resetting the mode here means a Wrong colouring lasts only until the next touch down,
        // which calls clearPattern.
        displayMode = DisplayMode.Correct;
        drawing = false;
        invalidate();
    }

    private float cellSize() {
        // The grid is a square on the view's smaller side. In a 600×900 view each cell is 200 px,
        // and the grid is centred with 150 px above it, so centerY(0) is 150 + 100 = 250.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    private void hit(float x, float y) {
        // The hit radius is a third of a cell (about 66.7 px for 200 px cells). Dot centres are a
        // whole cell apart, so a single touch point can fall inside at most one cell.
        float radius = cellSize() / 3;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (!checked[r][c] && Math.hypot(x - centerX(c), y - centerY(r)) < radius) {
                    checked[r][c] = true;
                    pattern.add(new PatternCell(r, c));
                    if (listener != null) listener.onPatternCellAdded(new ArrayList<>(pattern));
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the caller freeze input, for example while a check
        // is running.
        if (!isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch down throws away the previous pattern and starts again.
                clearPattern();
                drawing = true;
                if (listener != null) listener.onPatternStart();
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A lift that reached no cell reports onPatternCleared instead of
                // onPatternDetected.
                if (pattern.isEmpty()) {
                    if (listener != null) listener.onPatternCleared();
                } else if (listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x2f, 0x9b, 0xe8);
        // Dots are drawn at half the hit radius, so the touch area is larger than the visible dot.
        float radius = cellSize() / 6;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Unreached dots are gray outlines; reached dots are filled in the current mode's
                // colour.
                paint.setStyle(checked[r][c] ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(checked[r][c] ? color : Color.GRAY);
                canvas.drawCircle(centerX(c), centerY(r), radius, paint);
            }
        }
        paint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        // The trailing line follows the finger only while drawing and after at least one cell has
        // been reached.
        if (drawing && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
    }
}
