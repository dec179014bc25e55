/*
 * Draws LETTERS evenly down the view's height and highlights the chosen index. It maps each
 * touch's y position to an index and reports a letter only when that index changes, with the arrow
 * at index 0 going to onTouchingTop. Lifting the finger or a cancelled gesture clears the
 * highlight.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Vertical index (top arrow, A-Z, #); touching or dragging over it reports the letter under the finger. */
public class SideBar extends View {

    public interface LetterChangeListener {
        void onTouchingLetterChanged(String letter);

        void onTouchingTop();
    }

    public static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterChangeListener listener;
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each entry gets an equal share of the height, for example 20 px per cell at a height of
        // 560 px.
        float cell = getHeight() / (float) LETTERS.length;
        // Text is 80% of a cell, but never larger than 12 sp.
        paint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? 0xFF3C8CE7 : 0xFF666666);
            // Subtracting half of ascent plus descent centers each glyph vertically in its cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // For example, a height of 560 and y = 300 give 300 / 560 * 28 = 15, which is "O". Touches
        // well above or below the view give out-of-range indexes, and the check below ignores
        // them.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null && index == 0) listener.onTouchingTop();
            else if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
        }
        invalidate();
        // Returning true consumes every event, so moves and the final up keep arriving here.
        return true;
    }
}
