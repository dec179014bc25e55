/*
 * Screen for choosing which topics a user subscribes to. onCreate inflates views and wires
 * listeners, then setupFromIntent reads the first-run flag, creates the remote label service and
 * starts the first load; every later request relies on that service. Each topic's checkbox writes
 * straight into the TopicVO objects the activity also holds. Submitting gathers the checked ids,
 * saves them and, on a first run, moves on to skill selection. Leaving during a first run opens
 * the main tab, and a LabelFinish UI event closes the screen.
 */
package com.neusoft.snap.label;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.TokenUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicLabelActivity extends NmafFragmentActivity {

    private TextView skipTextView;
    private SnapTitleBar titleBar;
    private Button nextStepButton;
    private Button finishButton;
    private ListView listView;
    private TopicLabelAdapter topicAdapter;
    private LabelService labelService;
    private View contentLayout;
    private SnapNoDataTip noDataTip;
    // 是否为首次标签设置流程
    private boolean firstFlag = true;
    /**
     * Holds the same TopicVO instances as the adapter, since both lists are filled from one
     * fetched list; checkbox changes made through the adapter are therefore visible here when
     * submitting.
     */
    private List<TopicVO> topics = new ArrayList<>();
    /**
     * Rebuilt from scratch on every submit, so it never carries ids from an earlier attempt.
     */
    ArrayList<String> selectedTopicIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_label);
        initViews();
        bindListeners();
        setupFromIntent();
    }

    private void initViews() {
        contentLayout = findViewById(R.id.content_layout);
        noDataTip = (SnapNoDataTip) findViewById(R.id.topic_label_no_data_tip);
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        nextStepButton = (Button) findViewById(R.id.topic_label_next_setp_btn);
        finishButton = (Button) findViewById(R.id.topic_label_finish_btn);
        skipTextView = (TextView) findViewById(R.id.topic_label_skip_tv);
        // 设置下划线
        skipTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        skipTextView.getPaint().setAntiAlias(true);
        listView = (ListView) findViewById(R.id.topic_label_listview);

        topicAdapter = new TopicLabelAdapter();
        listView.setAdapter(topicAdapter);

    }

    private void bindListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });
        noDataTip.setTipsClickListener(new SnapNoDataTip.TipClickListener() {
            @Override
            public void onTipClick() {
                loadTopics();
            }
        });
        // 下一步
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTopics();
            }
        });

        // 跳过
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping opens skill selection without saving anything and leaves this screen
                // open.
                startActivity(new Intent(getActivity(), SkillLabelActivity.class));
            }
        });

        // 完成
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons submit; which one is visible depends on firstFlag, and the save
                // callback decides what happens next.
                submitTopics();
            }
        });
    }

    /**
     * On the first run, leaving opens the main tab before closing; on later visits it only closes.
     */
    private void handleExit() {
        if (firstFlag) {
            ContactHelper.openMainTab(getActivity());
            // 关闭本Activity
            finish();
        } else {
            // 关闭本Activity
            finish();
        }
    }

    /**
     * Back follows the same rule as the title bar's left button.
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

    private void submitTopics() {
        selectedTopicIds.clear();
        // Reads the subscribe flags the adapter's checkboxes wrote, e.g. three topics with the
        // first and third checked give two ids, joined with a comma separator.
        for (TopicVO vo : topics) {
            if (vo.isSubscribeState()) {
                selectedTopicIds.add(vo.getTopicId());
            }
        }
        // The loading state covers both the token request and the save; each outcome below hides
        // it again.
        showLoading();
        TokenUtils.getToken(new TokenUtils.TokenCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onGetTokenSuccess(String token) {
                labelService.saveTopics(token, CommonUtils.join(selectedTopicIds, ",", ""), new LabelService.TopicSaveCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        if (firstFlag) { // 首次标签流程，完成后进入技能选择
                            Intent intent = new Intent(getActivity(), SkillLabelActivity.class);
                            // On the first run this screen stays open under skill selection; the
                            // LabelFinish handler below can close it later.
                            startActivity(intent);
                        }else{// 非首次，完成后直接关闭
                            finish();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.showToastOnUiThread(getActivity(), message);
                        hideLoading();
                    }
                });
            }

            @Override
            public void onGetTokenFailed(String reason) {
                // A token failure shows the generic operate-failed text rather than the reason.
                ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.label_operate_failed));
                hideLoading();
            }
        });

    }

    private void loadTopics() {
        showLoading();
        // The tip is hidden before each load, including retries started by tapping the tip itself.
        noDataTip.setVisibility(View.GONE);
        TokenUtils.getToken(new TokenUtils.TokenCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onGetTokenSuccess(String token) {
                labelService.fetchAllTopics(token, new LabelService.TopicListCallback() {
                    @Override
                    public void onLoaded(List<TopicVO> topicList) {
                        hideLoading();
                        // A null list is treated like an error and shows the retry tip; an empty
                        // list still counts as loaded and shows the content layout.
                        if (null != topicList) {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataTip.setVisibility(View.GONE);
                            topics.clear();
                            topics.addAll(topicList);
                            topicAdapter.setTopics(topicList);
                        } else {
                            noDataTip.showMessage(getString(R.string.label_topic_get_failed));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        hideLoading();
                        noDataTip.showMessage(getString(R.string.label_topic_get_failed));
                    }
                });
            }

            @Override
            public void onGetTokenFailed(String reason) {
                hideLoading();
                noDataTip.showMessage(getString(R.string.label_topic_get_failed));
            }
        });

    }

    private void setupFromIntent() {
        // A missing extra defaults to true, so a plain launch runs the first-time flow showing
        // Next and Skip; false shows Finish instead.
        firstFlag = getIntent().getBooleanExtra("label_first_flag", true);
        if (firstFlag) {
            finishButton.setVisibility(View.INVISIBLE);
            nextStepButton.setVisibility(View.VISIBLE);
            skipTextView.setVisibility(View.VISIBLE);
        } else {
            finishButton.setVisibility(View.VISIBLE);
            nextStepButton.setVisibility(View.INVISIBLE);
            skipTextView.setVisibility(View.INVISIBLE);
        }

        // Created only if not already set, then used by every load and save.
        if (labelService == null) {
            labelService = new LabelRemoteRepository();
        }
        loadTopics();
    }

    /**
     * Annotated as the handler for LabelFinish UI events; it just closes the screen.
     */
    @UIEventHandler(UIEventType.LabelFinish)
    public void eventLabelFinish(UIEvent event) {
        finish();
    }
}
