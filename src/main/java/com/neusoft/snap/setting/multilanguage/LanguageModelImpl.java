/*
 * Builds the language list from two string arrays that pair display names with stored values by
 * index, and marks the entry whose value matches the saved preference. A chosen index is kept in
 * memory as a pending value, and only saveSelection writes it to preferences. release drops the
 * arrays and the pending value.
 */
package com.neusoft.snap.setting.multilanguage;

import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class LanguageModelImpl implements LanguageModel {

    //语言值
    private String[] values;
    //语言名称
    private String[] names;
    //当前的选中值（界面上的，如果点击确定，保存状态）
    private String selectedValue;

    @Override
    public void loadLanguages(LanguageLoadCallback callback) {
        //  获取之前已经选中的language
        String oldLanguageValue = UserPreferences.getInstance().getLanguage();

        names = StringResources.getStringArray(R.array.setting_multi_language_language_array);
        values = StringResources.getStringArray(R.array.setting_multi_language_language_values_array);

        List<LanguageItem> languages = new ArrayList<>();
        // The loop is bounded by names, so values must have at least as many entries; the callback
        // runs before this method returns.
        for (int i = 0, valuesLength = names.length; i < valuesLength; i++) {
            LanguageItem languageItem = new LanguageItem();
            languageItem.setName(names[i]);
            languageItem.setSelected(false);
            if (TextUtils.equals(oldLanguageValue, values[i])) {
                languageItem.setSelected(true);
            }
            languages.add(languageItem);
        }
        callback.onLanguagesLoaded(languages);
    }

    @Override
    public void selectLanguage(int position) {
        selectedValue = values[position];
    }

    @Override
    public void saveSelection() {
        // If no language was chosen, the stored language is left unchanged.
        if (!TextUtils.isEmpty(selectedValue)) {
            UserPreferences.getInstance().setLanguageValue(selectedValue);
        }
    }

    @Override
    public void release() {
        values = null;
        names = null;
        selectedValue = null;
    }
}
