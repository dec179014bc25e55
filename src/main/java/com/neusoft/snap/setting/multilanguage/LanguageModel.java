package com.neusoft.snap.setting.multilanguage;

import java.util.List;

public interface LanguageModel {

    void loadLanguages(LanguageLoadCallback callback);

    /**
     * position is a list index. The choice is only held in memory until saveSelection.
     */
    void selectLanguage(int position);

    void saveSelection();

    void release();

    interface LanguageLoadCallback {

        void onLanguagesLoaded(List<LanguageItem> languages);
    }
}
