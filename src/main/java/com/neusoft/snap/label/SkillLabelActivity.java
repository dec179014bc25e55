/*
 * Lets the user choose up to 10 skill labels from hot topics loaded from the server, plus custom
 * names added through CustomSkillLabelActivity, and then submits the chosen names. Selection lives
 * in each TopicVO's subscribe flag inside hotTopics and customTopics. The tag adapters flip that
 * flag and then cap the other layout at 10 minus the number selected in their own list. onCreate
 * binds views before listeners and before initData, which creates the service and starts
 * loadHotTopics. The label_first_flag extra controls whether the skip text is visible and whether
 * finishing opens the main tab.
 */
package com.neusoft.snap.label;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.flowlayout.FlowLayout;
import com.neusoft.libuicustom.flowlayout.TagAdapter;
import com.neusoft.libuicustom.flowlayout.TagFlowLayout;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.TokenUtils;

import java.util.ArrayList;
import java.util.List;

public class SkillLabelActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;
    private TagFlowLayout hotFlowLayout, customFlowLayout;

    private SnapNoDataTip noDataTip;
    private TextView skipTextView;
    private View contentLayout, customLayout;
    private Button finishButton;
    private Button addButton;
    /**
     * Backing lists for the two tag layouts. The adapters read and write the subscribe flags of
     * these objects, and all selection counts are recomputed from them.
     */
    private List<TopicVO> hotTopics = new ArrayList<>();
    private List<TopicVO> customTopics = new ArrayList<>();
    /**
     * Reused buffer filled by collectSelectedNames. Each call clears it, so a returned list
     * changes on the next call.
     */
    private List<String> selectedNames = new ArrayList<>();

    /**
     * Set from the label_first_flag extra in initData; true when the extra is absent.
     */
    private boolean firstLabelFlag = true;

    private LabelService labelService;

    private TagAdapter<TopicVO> hotTagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_skill);

        initViews();

        bindListeners();

        initData();
    }

    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        hotFlowLayout = (TagFlowLayout) findViewById(R.id.topic_skill_hot_flowlayout);
        // Initial cap of 10 for hot tags, lowered by updateHotMaxCount once custom tags are
        // selected.
        hotFlowLayout.setMaxSelectCount(10);
        customFlowLayout = (TagFlowLayout) findViewById(R.id.topic_skill_custom_flowlayout);
        finishButton = (Button) findViewById(R.id.label_skill_finish_btn);
        addButton = (Button) findViewById(R.id.label_skill_add_btn);
        skipTextView = (TextView) findViewById(R.id.skill_label_skip_tv);
        skipTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        skipTextView.getPaint().setAntiAlias(true);
        customLayout = findViewById(R.id.custom_label_layout);
        contentLayout = findViewById(R.id.content_layout);
        noDataTip = (SnapNoDataTip) findViewById(R.id.skill_label_no_data_tip);
    }

    private void bindListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noDataTip.setTipsClickListener(new SnapNoDataTip.TipClickListener() {
            @Override
            public void onTipClick() {
                loadHotTopics();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedLabels();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts selections in both lists. With 10 already chosen, adding a custom label
                // is refused, because the new label arrives already selected and would make 11.
                if (collectSelectedNames().size() >= 10) {
                    ToastUtils.showToastOnUiThread(getActivity(),
                            String.format(getString(R.string.label_choose_max_tip),
                                    10));
                    return;
                }
                Intent intent = new Intent(getActivity(), CustomSkillLabelActivity.class);
                // Request code 101 is the value onActivityResult matches to read the returned
                // name.
                startActivityForResult(intent, 101);
            }
        });

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sync is started but not awaited: finish() runs at once, and token failures
                // are ignored.
                syncLabelState();
                if (firstLabelFlag) {
                    ContactHelper.openMainTab(getActivity());
                }
                finish();
            }
        });
    }

    private void syncLabelState() {
        TokenUtils.getToken(new TokenUtils.TokenCallback() {
            @Override
            public void onGetTokenSuccess(String token) {
                labelService.syncLabelData(token);
            }

            @Override
            public void onGetTokenFailed(String msg) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    private void updateHotMaxCount() {
        // Example: with 3 custom tags selected, the hot layout is capped at 7.
        hotFlowLayout.setMaxSelectCount(10 - countCustomSelected());
    }

    private void updateCustomMaxCount() {
        // Mirror of updateHotMaxCount: with 4 hot tags selected, the custom layout is capped at 6.
        customFlowLayout.setMaxSelectCount(10 - countHotSelected());
    }

    private int countCustomSelected() {
        int count = 0;
        for (TopicVO topicVO : customTopics) {
            if (topicVO.isSubscribeState()) {
                count++;
            }
        }
        return count;
    }

    private int countHotSelected() {
        int count = 0;
        for (TopicVO topicVO : hotTopics) {
            if (topicVO.isSubscribeState()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Hot names come first and custom names second, each in list order; saveSelectedLabels sends
     * them in this order.
     */
    private List<String> collectSelectedNames() {
        selectedNames.clear();
        for (TopicVO topicVO : hotTopics) {
            if (topicVO.isSubscribeState()) {
                selectedNames.add(topicVO.getTopicName());
            }
        }
        for (TopicVO topicVO : customTopics) {
            if (topicVO.isSubscribeState()) {
                selectedNames.add(topicVO.getTopicName());
            }
        }
        return selectedNames;
    }

    private void saveSelectedLabels() {
        showLoading();
        TokenUtils.getToken(new TokenUtils.TokenCallback() {
            @Override
            public void onGetTokenSuccess(String token) {
                // collectSelectedNames runs only once the token arrives, so the names reflect the
                // selection at that moment; they are joined into one string with "," as the
                // separator.
                labelService.createTopicsByName(token, CommonUtils.join(collectSelectedNames(), ",", ""),
                        new LabelService.TopicCreateCallback() {
                            @Override
                            public void onSuccess() {
                                hideLoading();
                                // On success the profile's tag state is saved and an
                                // UpdateLabelInfo event is broadcast for other listeners. A
                                // first-time user is then sent to the main tab before this screen
                                // closes.
                                UserProfileManager.getInstance().setOhwyaaTagStateAndSave();
                                UIEvent event = new UIEvent(UIEventType.UpdateLabelInfo);
                                UIEventManager.getInstance().broadcast(event);
                                if (firstLabelFlag) {
                                    ContactHelper.openMainTab(getActivity());
                                }
                                finish();
                            }

                            @Override
                            public void onError(String msg) {
                                // On failure the screen stays open with the current selection, so
                                // the finish button can be pressed again.
                                ToastUtils.showToastOnUiThread(getActivity(), msg);
                                hideLoading();
                            }
                        });
            }

            @Override
            public void onGetTokenFailed(String msg) {
                ToastUtils.showToastOnUiThread(getActivity(),
                        getString(R.string.label_operate_failed));
                hideLoading();
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 加载热门标签
     */
    private void loadHotTopics() {
        showLoading();
        // The no-data tip is hidden before each attempt. Every failure path below shows it again,
        // and tapping it calls this method to retry.
        noDataTip.setVisibility(View.GONE);
        TokenUtils.getToken(new TokenUtils.TokenCallback() {
            @Override
            public void onGetTokenSuccess(String token) {
                labelService.fetchMyTopics(token, new LabelService.MyTopicsCallback() {
                    @Override
                    public void onLoaded(List<TopicVO> data) {
                        hideLoading();
                        if (null != data) {
                            contentLayout.setVisibility(View.VISIBLE);
                            // Previous hot topics are dropped. Topics the server returns with the
                            // subscribe flag set start out selected through isSelected.
                            hotTopics.clear();
                            hotTopics.addAll(data);
                            hotTagAdapter = new TagAdapter<TopicVO>(hotTopics) {
                                @Override
                                public View getView(FlowLayout parent, int position, TopicVO topicVO) {
                                    TextView tv = (TextView) LayoutInflater.from(getActivity())
                                            .inflate(R.layout.flow_layout_skill_label_tv, hotFlowLayout,
                                                    false);
                                    tv.setText(topicVO.getTopicName());
                                    return tv;
                                }

                                @Override
                                public boolean isSelected(int position, TopicVO topicVO) {
                                    // 是否选中
                                    return topicVO.isSubscribeState();
                                }

                                @Override
                                public void onSelected(int position, View view) {
                                    super.onSelected(position, view);
                                    // The position indexes hotTopics, the same list the adapter
                                    // was built from. The flag is set before recounting, so
                                    // updateCustomMaxCount sees the new selection.
                                    TopicVO topicVO = hotTopics.get(position);
                                    if (null != topicVO) {
                                        topicVO.setSubscribeState(true);
                                        updateCustomMaxCount();
                                    }
                                }

                                @Override
                                public void onUnselected(int position, View view) {
                                    super.onUnselected(position, view);
                                    TopicVO topicVO = hotTopics.get(position);
                                    if (null != topicVO) {
                                        topicVO.setSubscribeState(false);
                                        updateCustomMaxCount();
                                    }
                                }
                            };
                            hotFlowLayout.setAdapter(hotTagAdapter);
                        } else {
                            // A null list is treated as a failed load, the same as an error or a
                            // token failure.
                            noDataTip.showMessage(getString(R.string.label_topic_get_failed));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        hideLoading();
                        noDataTip.showMessage(getString(R.string.label_topic_get_failed));
                    }
                });
            }

            @Override
            public void onGetTokenFailed(String msg) {
                hideLoading();
                noDataTip.showMessage(getString(R.string.label_topic_get_failed));
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void initData() {
        labelService = new LabelRemoteRepository();
        // A missing extra defaults to true, which is the first-time flow.
        firstLabelFlag = getIntent().getBooleanExtra("label_first_flag", true);
        if (firstLabelFlag) {
            skipTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the skip text's space in the layout.
            skipTextView.setVisibility(View.INVISIBLE);
        }

        if (null == labelService) {
            labelService = new LabelRemoteRepository();
        }

        loadHotTopics();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns, including leaving CustomSkillLabelActivity through its title bar
        // without choosing, are ignored.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 101:
                String name = data.getStringExtra("custom_skill_label_name");
                // An empty name, such as from tapping add with a blank field, adds nothing.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                // The new label arrives selected. Names already in the list are not checked for,
                // so a repeated name is added again as a separate tag.
                TopicVO topicVO = new TopicVO();
                topicVO.setSubscribeState(true);
                topicVO.setTopicName(name);
                customTopics.add(topicVO);
                customLayout.setVisibility(View.VISIBLE);
                updateHotMaxCount();
                // After each addition, a new adapter over the whole customTopics list is set,
                // which redraws every custom tag with its current flag.
                customFlowLayout.setAdapter(new TagAdapter<TopicVO>(customTopics) {
                    @Override
                    public View getView(FlowLayout parent, int position, TopicVO topicVO) {
                        TextView tv = (TextView) LayoutInflater.from(getActivity())
                                .inflate(R.layout.flow_layout_skill_label_tv, hotFlowLayout,
                                        false);
                        tv.setText(topicVO.getTopicName());
                        return tv;
                    }

                    @Override
                    public boolean isSelected(int position, TopicVO topicVO) {
                        // 是否选中
                        return topicVO.isSubscribeState();
                    }

                    @Override
                    public void onSelected(int position, View view) {
                        super.onSelected(position, view);
                        // Changing a custom selection recomputes the hot layout's cap from the new
                        // custom count.
                        customTopics.get(position).setSubscribeState(true);
                        updateHotMaxCount();
                    }

                    @Override
                    public void onUnselected(int position, View view) {
                        super.onUnselected(position, view);
                        customTopics.get(position).setSubscribeState(false);
                        updateHotMaxCount();
                    }
                });

                break;
        }
    }
}
