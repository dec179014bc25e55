package com.neusoft.snap.utils;

import android.content.Context;
import android.text.SpannableString;

import com.belrorix.emoji.EmojiconHandler;

/** Text with its emoji codes shown as emoji images sized to the default text. */
public class EmojiUtil {

    public static SpannableString getEmojiSpannable(Context context, CharSequence text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        EmojiconHandler.addEmojis(context, span, (int) (20 * context.getResources().getDisplayMetrics().density));
        return span;
    }
}
