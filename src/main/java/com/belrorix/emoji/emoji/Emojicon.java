package com.belrorix.emoji.emoji;

import java.io.Serializable;

/** One emoji: its drawable and the text it stands for. */
public class Emojicon implements Serializable {
    private final int icon;
    private final String emoji;

    public Emojicon(int icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmoji() {
        return emoji;
    }
}
