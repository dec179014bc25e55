/*
 * Draws a ring track, an arc sweeping clockwise from the top by value percent, and the value as
 * centered text. setValue clamps the value to 0..100 and requests a redraw.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Ring that fills clockwise with the progress value (0..100) and shows the percentage. */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        // e.g. 150 becomes 100 and -5 becomes 0.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width but at least 4 px. The radius subtracts it from
        // half the smaller side so the ring stays inside the view.
        float stroke = Math.max(4, getWidth() / 12f);
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x55FFFFFF);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFFFFFFFF);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // -90 degrees starts the arc at the top, e.g. value 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * value / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of ascent plus descent centers the glyphs vertically on
        // cy.
        canvas.drawText(value + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
