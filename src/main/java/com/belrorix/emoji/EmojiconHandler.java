/*
 * Turns emoji in a Spannable into ImageSpans. Custom emojis are loaded once, pairing the
 * custom_emoji_texts array with emoji_customN drawables found by reflection on
 * EmojiResources.DrawableResources. Code points above 0x7f are matched to drawables named from
 * their hex value, and each result is cached. addEmojis runs the custom pass and then the
 * code-point pass over one string snapshot, setting square exclusive spans.
 */
package com.belrorix.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.belrorix.emoji.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Replaces custom emoji texts and unicode emoji in a text with their drawables. */
public final class EmojiconHandler {
    /**
     * Filled on the first getCustomEmojis call and never rebuilt, so the context of that first
     * call decides its contents.
     */
    private static List<Emojicon> customEmojis;
    /**
     * Caches misses as well as hits: a missing drawable is stored as 0, so later lookups skip
     * reflection.
     */
    private static final Map<Integer, Integer> UNICODE_ICONS = new HashMap<Integer, Integer>();

    private EmojiconHandler() {
    }

    /** Custom emojis emoji_custom1..n with the texts of array custom_emoji_texts, in that order. */
    public static synchronized List<Emojicon> getCustomEmojis(Context context) {
        if (customEmojis == null) {
            customEmojis = new ArrayList<Emojicon>();
            String[] texts = context.getResources().getStringArray(EmojiResources.ArrayResources.custom_emoji_texts);
            for (int i = 0; i < texts.length; i++) {
                // Names are one-based, so text index 0 pairs with emoji_custom1. A text without a
                // matching drawable field is skipped, which can shift list positions away from
                // array indexes.
                int icon = drawableId("emoji_custom" + (i + 1));
                if (icon != 0) customEmojis.add(new Emojicon(icon, texts[i]));
            }
        }
        return customEmojis;
    }

    private static int drawableId(String name) {
        try {
            // Any reflection failure, such as a missing field, gives 0, which callers read as "no
            // drawable".
            return EmojiResources.DrawableResources.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    private static synchronized int unicodeIcon(int codePoint) {
        Integer icon = UNICODE_ICONS.get(codePoint);
        if (icon == null) {
            // The hex is lowercase and padded to at least four digits, e.g. 0x263a gives
            // "emoji_263a" and 0x1f600 gives "emoji_1f600".
            icon = drawableId(String.format("emoji_%04x", codePoint));
            UNICODE_ICONS.put(codePoint, icon);
        }
        return icon;
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        String str = text.toString();
        for (Emojicon emojicon : getCustomEmojis(context)) {
            // The search resumes one char after each match start, so every occurrence is found,
            // including overlapping ones.
            for (int i = str.indexOf(emojicon.getEmoji()); i >= 0; i = str.indexOf(emojicon.getEmoji(), i + 1)) {
                setSpan(context, text, emojicon.getIcon(), i, i + emojicon.getEmoji().length(), emojiSize);
            }
        }
        for (int i = 0; i < str.length(); ) {
            // Walks by code point, so a surrogate pair advances two chars and gets one span
            // covering both.
            int codePoint = str.codePointAt(i);
            int length = Character.charCount(codePoint);
            int icon = codePoint > 0x7f ? unicodeIcon(codePoint) : 0;
            if (icon != 0) setSpan(context, text, icon, i, i + length, emojiSize);
            i += length;
        }
    }

    private static void setSpan(Context context, Spannable text, int icon, int start, int end, int size) {
        Drawable drawable = context.getResources().getDrawable(icon);
        drawable.setBounds(0, 0, size, size);
        text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
