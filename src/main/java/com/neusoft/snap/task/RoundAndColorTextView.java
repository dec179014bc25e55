/*
 * Draws a rounded-rectangle outline in a settable colour over a TextView's normal rendering. The
 * corners are a sixteenth of the height, or an eighth when the larger-corner flag is set.
 */
package com.neusoft.snap.task;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundAndColorTextView extends TextView {

    /**
     * Only the initial stroke colour; setThemeColor changes the paint directly and leaves this
     * field as it was.
     */
    private int themeColor = 0xff12BFC2;
    private Paint strokePaint;
    private int strokeWidth = 2;

    /** 为 true 时使用更大的圆角 */
    private boolean fromListeningBook=false;

    public RoundAndColorTextView(Context context) {
        super(context);
        initPaint();
    }

    public RoundAndColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setColor(themeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void setThemeColor(int color){
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFromListeningBook(boolean fromListeningBook){
        this.fromListeningBook = fromListeningBook;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the outline sits over the text. The insets are one stroke
        // width at top-left and two at bottom-right, e.g. a 100x40 view gives (2,2,96,36) and
        // radii of 2, or 5 with the flag, by integer division.
        RectF rectF = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth * 2, getHeight() - strokeWidth * 2);
        if (fromListeningBook) {
            canvas.drawRoundRect(rectF, getHeight() / 8, getHeight() / 8, strokePaint);
        }else{
            canvas.drawRoundRect(rectF, getHeight() / 16, getHeight() / 16, strokePaint);
        }
    }
}
