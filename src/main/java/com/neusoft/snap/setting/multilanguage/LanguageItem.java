/*
 * Holds one row of the language list: the name shown to the user and whether that row is currently
 * selected.
 */
package com.neusoft.snap.setting.multilanguage;

public class LanguageItem {
    //   语言内容
    private String name;
    //   语言是否选中
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
