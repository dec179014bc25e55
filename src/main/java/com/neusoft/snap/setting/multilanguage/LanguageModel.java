package com.neusoft.snap.setting.multilanguage;

import java.util.List;

public interface LanguageModel {

    void loadLanguages(LanguageLoadCallback callback);

    /**
     * intValue is a list position. The choice is only held in memory until saveSelection.
     */
    void selectLanguage(int intValue);

    void saveSelection();

    void release();

    interface LanguageLoadCallback {

        void onLanguagesLoaded(List<LanguageItem> languages);
    }
}
