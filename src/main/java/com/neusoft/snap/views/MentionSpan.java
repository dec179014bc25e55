/*
 * Replaces the range it covers with its stored text, drawn with an optional colour and size
 * override, and carries the mentioned contact object so the editor can read it back.
 */
package com.neusoft.snap.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/** Span over an "@name" in an editor: draws it as one unit and remembers the mentioned contact. */
public class MentionSpan extends ReplacementSpan {
    private Object contact;
    private String text = "";
    private int textColor;
    private float textSize;

    public void setContact(Object contact) {
        this.contact = contact;
    }

    public Object getContact() {
        return contact;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    private Paint apply(Paint paint) {
        // A copy is styled so the paint shared with the rest of the text keeps its own colour and
        // size; 0 means no override for either value.
        Paint p = new Paint(paint);
        if (textSize > 0) p.setTextSize(textSize);
        if (textColor != 0) p.setColor(textColor);
        return p;
    }

    @Override
    public int getSize(Paint paint, CharSequence s, int start, int end, Paint.FontMetricsInt fm) {
        // Font metrics come from the unmodified paint, so a larger textSize does not make the line
        // taller.
        if (fm != null) paint.getFontMetricsInt(fm);
        return (int) Math.ceil(apply(paint).measureText(text));
    }

    @Override
    public void draw(Canvas canvas, CharSequence s, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The span's own text is drawn, not the characters from start to end.
        canvas.drawText(text, x, y, apply(paint));
    }
}
