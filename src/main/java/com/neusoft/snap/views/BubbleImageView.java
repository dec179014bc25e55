/*
 * Draws the image through a rounded-rectangle clip that covers the whole view, with 8 dp corners
 * converted to pixels on each draw.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView clipped to a rounded chat-bubble rectangle. */
public class BubbleImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF rect = new RectF();

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At density 2.0, 8 dp gives 16 px corners.
        float r = 8 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, r, r, Path.Direction.CW);
        // Saving and restoring around the clip keeps it from affecting anything drawn after
        // super.onDraw.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
