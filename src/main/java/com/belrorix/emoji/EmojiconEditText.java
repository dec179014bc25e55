/*
 * Shows emoji texts as images while the user types. The image size comes from the emojiconSize
 * style attribute. Every text change reruns EmojiconHandler.addEmojis over the whole current text.
 */
package com.belrorix.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

/** EditText that shows emoji texts as emoji images while typing. */
public class EmojiconEditText extends EditText {
    private int emojiconSize;

    public EmojiconEditText(Context context) {
        this(context, null);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, EmojiResources.EmojiconAttrs.Emojicon);
        // When the attribute is absent, the size defaults to the view's text size at construction.
        emojiconSize = (int) a.getDimension(EmojiResources.EmojiconAttrs.Emojicon_emojiconSize, getTextSize());
        a.recycle();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // A zero or negative size falls back to the current text size, and the spans are set on
        // the Editable in place.
        EmojiconHandler.addEmojis(getContext(), getText(), emojiconSize > 0 ? emojiconSize : (int) getTextSize());
    }
}
