package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView clipped to the largest centred circle, or to a rounded rectangle once a corner radius (dp) is set. */
public class CircleImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private Integer rectRoundRadius;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** null: circle; otherwise the corner radius in dp (0 = square corners). */
    public void setRectRoundRadius(Integer radius) {
        rectRoundRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        if (rectRoundRadius == null) {
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            float r = rectRoundRadius * getResources().getDisplayMetrics().density;
            rect.set(0, 0, getWidth(), getHeight());
            clip.addRoundRect(rect, r, r, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
