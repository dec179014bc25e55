/*
 * Displays text with its emoji texts as image spans. Every setText copies the text into a
 * SpannableStringBuilder, runs EmojiconHandler.addEmojis over the copy and hands the result to
 * TextView.
 */
package com.belrorix.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView that shows emoji texts as emoji images. */
public class EmojiconTextView extends TextView {
    private int emojiconSize;

    public EmojiconTextView(Context context) {
        this(context, null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, EmojiResources.EmojiconAttrs.Emojicon);
        emojiconSize = (int) a.getDimension(EmojiResources.EmojiconAttrs.Emojicon_emojiconSize, getTextSize());
        a.recycle();
        // Runs the XML text through the overridden setText again now that emojiconSize is set.
        // During the super constructor the field was still 0, so the text size was used instead.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text becomes an empty one.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        EmojiconHandler.addEmojis(getContext(), builder, emojiconSize > 0 ? emojiconSize : (int) getTextSize());
        super.setText(builder, type);
    }
}
