/*
 * Keeps one Matrix for the image. fit() resets it so the image is centered at the largest size
 * that fits the view. Pinch gestures scale it around the focus point within 1x to 4x of that fit,
 * and one-finger moves pan it while zoomed in. scale tracks zoom relative to the fit, and moved
 * tells a drag or pinch apart from a tap, which triggers performClick on ACTION_UP. Every matrix
 * change is applied through setImageMatrix, which relies on the MATRIX scale type set in the
 * constructor.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** ImageView that fits its image and lets the user pinch-zoom (1x..4x) and drag it; a tap without movement is a click. */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f, lastX, lastY;
    private boolean moved;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The factor is clamped so scale stays between 1 and 4. At scale 3, for example, a
                // factor of 1.5 is cut to 4/3.
                float f = Math.max(1f / scale, Math.min(4f / scale, d.getScaleFactor()));
                scale *= f;
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                // A pinch never counts as a tap, even if the finger barely moved.
                moved = true;
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the image, which also drops any zoom and pan.
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable refits as well, resetting zoom to 1.
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        // Skipped before the first layout and for drawables with no intrinsic size.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // Picks the smaller of the two axis ratios. For example, a 1000x500 image in a 500x500
        // view gets s = 0.5 and is shifted by (0, 125) to center it vertically.
        float s = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                // Panning happens only when zoomed in and not during a pinch. The drag has no
                // bounds, so the image can be moved off screen.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(dx, dy);
                    setImageMatrix(matrix);
                }
                // A combined movement of more than 4 px between two events marks the gesture as a
                // drag, not a tap.
                if (Math.abs(dx) + Math.abs(dy) > 4) moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger lifts, tracking continues from the finger that remains, so the
                // next move does not jump. Index 1 is kept if finger 0 lifted, otherwise index 0.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_UP:
                // A click fires only if neither a drag nor a pinch happened since the finger went
                // down.
                if (!moved) performClick();
                break;
        }
        return true;
    }
}
