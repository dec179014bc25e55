/*
 * Collects one skill label name from the user and hands it back to the activity that started this
 * screen. Typed text is searched remotely on every change and on the keyboard's search action.
 * Each search first obtains a token and then asks the label service; a response is shown only if
 * its query still equals the current trimmed input. Tapping the underlined add text returns the
 * typed text, and tapping a row returns that row's name. Both use the "custom_skill_label_name"
 * extra with RESULT_OK and close the screen.
 */
package com.neusoft.snap.label;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.utils.TokenUtils;

import java.util.List;

public class CustomSkillLabelActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;
    private EditText editText;
    private TextView addTextView;
    private ListView listView;
    private SkillLabelAdapter adapter;

    private LabelService service;

    /**
     * Last accepted search result, assigned together with the adapter's data, so a position picked
     * in the item click listener indexes the same entry that row shows. Null until the first
     * accepted response.
     */
    private List<SkillLabelVO> labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_skill_label);

        initViews();

        bindListeners();

        initService();
    }

    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        editText = (EditText) findViewById(R.id.custom_skill_label_edit);
        focusInput(editText);
        addTextView = (TextView) findViewById(R.id.custom_skill_label_add_tv);
        // setFlags replaces every paint flag with just the underline flag, so anti-aliasing has to
        // be switched back on in the next line.
        addTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        addTextView.getPaint().setAntiAlias(true);
        listView = (ListView) findViewById(R.id.custom_skill_label_listview);
        adapter = new SkillLabelAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * 强制对EditText进行获取输入焦点操作
     */
    public void focusInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // With ALWAYS_VISIBLE the soft keyboard is shown when this window gets focus, so the user
        // can type as soon as the field has focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void bindListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key re-runs the search with the trimmed text. Returning false leaves
                // the action unconsumed, so the editor's default handling still happens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = editText.getText().toString().trim();
                    searchSkillLabels(query);
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke with the raw text. searchSkillLabels drops responses
                // whose query no longer equals the trimmed input, so a slow reply for older text
                // does not overwrite the list.
                searchSkillLabels(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // May be empty when nothing was typed; SkillLabelActivity ignores an empty name
                // when it receives the result.
                intent.putExtra("custom_skill_label_name", editText.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into labels, which lines up with
                // the adapter because both are set from the same response.
                SkillLabelVO item = labels.get(position);
                if (null != item) {
                    Intent intent = new Intent();
                    intent.putExtra("custom_skill_label_name", item.getName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initService() {
        if (null == service) {
            // Created only once; later calls keep the existing repository.
            service = new LabelRemoteRepository();
        }
    }

    /**
     * Returns the trimmed editor text, or an empty string if the view is not bound, for comparison
     * with a response's query.
     */
    private String getInputText() {
        if (null != editText) {
            return editText.getText().toString().trim();
        }
        return "";
    }

    private void searchSkillLabels(final String query) {
        TokenUtils.getToken(new TokenUtils.TokenCallback() {
            @Override
            public void onGetTokenSuccess(String token) {
                service.fetchSkillLabels(token, query, new LabelService.SkillLabelCallback() {
                    @Override
                    public void onLoaded(List<SkillLabelVO> data, String query) {
                        // Ignore results for a query that no longer matches the input
                        if (!TextUtils.equals(getInputText(), query)) {
                            return;
                        }
                        // A null result leaves both labels and the adapter unchanged. Errors and
                        // token failures below do nothing, so the previous results stay on screen.
                        if (null != data) {
                            labels = data;
                            adapter.setSkillLabels(data, query);
                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
            }

            @Override
            public void onGetTokenFailed(String msg) {

            }

            @Override
            public void onStart() {

            }
        });
    }
}
