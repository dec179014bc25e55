/*
 * Connects the language screen with its model and adapter. loadLanguageList creates the adapter,
 * hands it to the view and then has the model fill it. A row tap moves both the adapter's checked
 * row and the model's pending value, and confirming saves that value and applies the stored
 * language. onDestroy releases the adapter and the model.
 */
package com.neusoft.snap.setting.multilanguage;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.utils.UserPreferences;

import java.util.List;

public class LanguagePresenter extends BasePresenter<LanguageContract.LanguageView> {

    private LanguageModel model;
    private LanguageAdapter adapter;

    public LanguagePresenter() {
        model = new LanguageModelImpl();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
        if (model != null) {
            model.release();
        }
    }


    /**
     * 加载列表
     */
    public void loadLanguageList() {
        adapter = new LanguageAdapter(getView().getHostActivity());
        getView().showLanguages(adapter);

        model.loadLanguages(new LanguageModel.LanguageLoadCallback() {
            @Override
            public void onLanguagesLoaded(List<LanguageItem> languages) {
                //  将数据设置给adapter
                adapter.setItems(languages);
            }
        });
    }

    public void onBackClicked() {
        getView().goBack();
    }

    /**
     * 看一下是否对adapter和model当中选中的位置进行修改
     *
     * @param position 位置
     */
    public void onLanguageSelected(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }

        if (model != null) {
            model.selectLanguage(position);
        }
    }

    /**
     * 选完语言之后点击确定，保存并应用所选语言
     */
    public void onConfirmClicked() {
        if (model != null) {
            //修改状态
            model.saveSelection();
            // The language is read back from preferences instead of being taken from the pick, so
            // confirming without a pick re-applies the language already saved.
            LocaleUtils.applyLanguage(UserPreferences.getInstance().getLanguage(), getView().getHostActivity());
        }
    }
}
