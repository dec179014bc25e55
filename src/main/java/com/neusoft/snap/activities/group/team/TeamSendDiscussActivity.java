/*
 * Composes and sends a team discussion post made of up to 1000 characters of text, up to nine
 * local images and @-mentions of team members. Typing or inserting a single "@" or "＠" passes
 * through MaxLengthFilter, which opens a one-member picker; the chosen contact is written into the
 * text and the text is rebuilt with MentionSpan marks, so the editable itself holds the current
 * mentions. Sending checks the text, uploads any images through ImageUtils first, then posts the
 * content JSON and the mentioned user ids. On success it opens TeamMainActivity and finishes; root
 * layout height changes show or hide the bottom toolbar.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.im.ContactSelectCallback;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.activities.im.TalkGroupMemActivity;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.MentionSpan;
import com.neusoft.snap.views.PhotoPickerDialog;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;
import com.yongchun.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队 发讨论
 */
public class TeamSendDiscussActivity extends TeamBaseActivity implements View.OnClickListener, PhotoPickerDialog.PhotoPickerListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Root whose layout changes are used to tell when the soft keyboard opens or closes.
     */
    private LinearLayout rootLayout;
    private SnapTitleBar titleBar;

    private EmojiconEditText contentEdit;
    private TextView textCount;
    private SnapWrapLayout photoLayout;

    private LinearLayout bottomLayout;
    private LinearLayout emojiPanel;
    private ImageView photoButton, emojiButton;
    private ImageView atButton;
    private PhotoPickerDialog photoPicker;

    /**
     * A quarter of the screen height, in pixels; root shrinks larger than this count as the
     * keyboard appearing.
     */
    private int keyboardThreshold;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Replaced in loadIntentExtras by the "creatorId" extra, then passed on to the member picker.
     */
    private String creatorId = "";
    private String teamName;

    /**
     * Local paths of the attached images, in the same order as the thumbnails in photoLayout; the
     * send flow uploads them in this order.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Id of every contact ever picked for a mention; entries are never removed, so getReferUserIds
     * keeps only the ids whose MentionSpan is still in the text.
     */
    private ArrayList<String> selectedUserIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before listeners are bound because bindListeners dereferences them;
        // the keyboard threshold is set at the end, before the first layout pass can fire the
        // layout listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_send_discuss);
        initViews();
        bindListeners();
        loadIntentExtras();
    }

    private void loadIntentExtras() {
        keyboardThreshold = ScreenUtils.getScreenHeight(this) / 4;

        Intent intent = getIntent();
        // Fills the teamId field inherited from TeamBaseActivity, which the post request, the
        // member picker and the group exit check all read.
        teamId = intent.getStringExtra("TEAM_TEAM_ID");
        teamName = intent.getStringExtra("TEAM_TEAM_NAME");
        creatorId = intent.getStringExtra("creatorId");
    }

    private void bindListeners() {
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int
                    oldTop, int oldRight, int oldBottom) {
                // Positive when the root got shorter. With a 1920 px screen the threshold is 480,
                // so a keyboard taking 800 px gives a diff of 800 and shows the toolbar. Growing
                // back gives a negative diff and hides it, and so does any shrink of 480 px or
                // less.
                int diff = oldBottom - bottom;
                if (diff != 0) {
                    int visibility = (diff > keyboardThreshold) ? View.VISIBLE : View.GONE;
                    bottomLayout.setVisibility(visibility);
                }
            }
        });
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops repeated taps so one post is not sent twice.
                if (SnapUtils.isFastClick()) {
                    return;
                }
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    ToastUtils.showToastOnUiThread(TeamSendDiscussActivity.this, getString(R.string.input_content));
                    return;
                }
                // Same 1000-character ceiling as MaxLengthFilter and the remaining-count label.
                if (contentEdit.getText().length() > 1000) {
                    ToastUtils.showToastOnUiThread(TeamSendDiscussActivity.this, String.format(getString(R.string.team_group_discuss_word_limit), 1000));
                    return;
                }
                if (NetworkUtils.isNetworkAvailable()) {
                    submitDiscuss();
                } else {
                    ToastUtils.showToastOnUiThread(TeamSendDiscussActivity.this, getString(R.string.network_error));
                }
            }
        });
        contentEdit.setOnClickListener(this);
        // Installs the single filter that both limits length and opens the mention picker when "@"
        // is typed.
        contentEdit.setFilters(new InputFilter[]{
                new MaxLengthFilter()
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //剩余可输入字数
                String text = getString(R.string.team_left_limit, (1000 - s.length()) + "");
                textCount.setText(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        photoButton.setOnClickListener(this);
        atButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.team_send_root);
        titleBar = (SnapTitleBar) findViewById(R.id.team_send_title_bar);

        contentEdit = (EmojiconEditText) findViewById(R.id.team_send_et);
        contentEdit.setFilters(new InputFilter[]{new MaxLengthFilter()});
        textCount = (TextView) findViewById(R.id.team_send_text_count);
        photoLayout = (SnapWrapLayout) findViewById(R.id.team_send_discuss_photo_layout);

        bottomLayout = (LinearLayout) findViewById(R.id.team_send_discuss_bottom_layout);
        emojiPanel = (LinearLayout) findViewById(R.id.team_send_discuss_emo_root);
        photoButton = (ImageView) findViewById(R.id.team_send_discuss_photo);
        atButton = (ImageView) findViewById(R.id.team_send_discuss_at);
        emojiButton = (ImageView) findViewById(R.id.team_send_discuss_emo);

        showEmojiFragment();
        photoPicker = new PhotoPickerDialog();
        photoPicker.setMultiSelect(true);
        photoPicker.setListener(this);
        photoPicker.setCrop(false);
    }

    private void showEmojiFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.team_send_discuss_emo_layout, EmojiconsFragment.newInstance(false)).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 66 and an "outputList" extra carries several chosen paths;
        // each is attached and the picker closed. Any other result is handed to photoPicker to
        // process.
        if (resultCode == RESULT_OK && requestCode == 66 && data != null) {
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra
                    ("outputList");
            if (images != null && images.size() > 0) {
                for (String path : images) {
                    addImage(path);
                }
            }
            photoPicker.dismiss();
            return;
        }
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Records the path and adds a thumbnail with its own preview and delete handlers. The closures
     * capture this path and this view, so each thumbnail manages only itself.
     */
    private void addImage(final String path) {
        imagePaths.add(path);
        final View itemView = LayoutInflater.from(this).inflate(R.layout.team_send_discuss_img_layout, photoLayout,
                false);
        ImageView iv = (ImageView) itemView.findViewById(R.id.team_send_img);
        ImageView ivDele = (ImageView) itemView.findViewById(R.id.team_send_dele);
        photoLayout.addView(itemView);
        imageLoader.displayImage("file://" + path, iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamSendDiscussActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls",
                        toFileUrls(imagePaths));
                // The index is looked up at click time, so the pager opens on the right image even
                // after earlier thumbnails were deleted.
                intent.putExtra("position", imagePaths.indexOf
                        (path));
                startActivity(intent);
            }
        });
        ivDele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is by value, so it removes the first equal path in the list.
                imagePaths.remove(path);
                photoLayout.removeView(itemView);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.team_send_et) {
            SnapUtils.showSoftInput(this, contentEdit);
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                emojiPanel.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.team_send_discuss_photo) {
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                emojiPanel.setVisibility(View.GONE);
            }
            // Nine images at most; the picker is capped at what is left. For example, with 3
            // attached it may pick 6.
            if (imagePaths.size() >= 9) {
                ToastUtils.showToastOnUiThread(this, String.format(getString(R.string.team_group_discuss_pic_limit),
                        9));
                return;

            }
            // The isAdded check stops the dialog fragment from being shown a second time while it
            // is already open.
            if (!photoPicker.isAdded()) {
                photoPicker.setMaxCount(9 - imagePaths.size());
                photoPicker.show(getSupportFragmentManager(), "change_photo");
            }
        } else if (viewId == R.id.team_send_discuss_at) {
            SnapUtils.hideSoftInput(this, contentEdit);
            int index = contentEdit.getSelectionStart();
            // The inserted "@" goes through MaxLengthFilter, which then opens the member picker
            // just as typing "@" would.
            contentEdit.getText().insert(index, "@");
        } else if (viewId == R.id.team_send_discuss_emo) {
            SnapUtils.hideSoftInput(this, contentEdit);
            // Toggles the emoji panel; when closing it, focus goes back to the text field so
            // typing can continue.
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                emojiPanel.setVisibility(View.GONE);
                contentEdit.requestFocus();
            } else {
                emojiPanel.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.team_send_discuss_photo_layout) {
            SnapUtils.hideSoftInput(this, contentEdit);
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                emojiPanel.setVisibility(View.GONE);
                contentEdit.requestFocus();
            }
        }
    }

    private String[] toFileUrls(ArrayList<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        String[] result = new String[paths.size()];
        for (int i = 0, size = paths.size(); i < size; i++) {
            result[i] = "file://" + paths.get(i);
        }
        return result;
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(contentEdit);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(contentEdit, emojicon);
    }

    /**
     * Images must be uploaded first because the post carries their remote URLs; a text-only post
     * goes straight to postDiscuss with null.
     */
    private void submitDiscuss() {
        hidePanels();
        if (imagePaths != null && !imagePaths.isEmpty()) {
            uploadImages();
        } else {
            postDiscuss(null);
        }
    }

    private void hidePanels() {
        SnapUtils.hideSoftInput(this, contentEdit);
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Sends teamId, the content JSON and the comma-separated mentioned user ids with tenant
     * parameters.
     */
    private void postDiscuss(final List<String> urls) {
        RequestParams params = new RequestParams();
        params.put("teamId", teamId);
        params.put("content", buildContentJson(urls));
        params.put("referUsers", getReferUserIds());
        RequestHelper.postWithTenantParam(ImUrls.getTeamDiscussSendUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                // With images, uploadImages already showed the loading indicator, so it is only
                // shown here for a text-only post.
                if (urls == null || urls.isEmpty()) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                try {
                    // Only code "0" counts as success; any other code or a malformed response
                    // falls through to the generic send-failed toast.
                    if (TextUtils.equals("0", response.getString("code"))) {
                        ToastUtils.showToastOnUiThread(TeamSendDiscussActivity.this, response.getString("msg"));
                        Intent in = new Intent(TeamSendDiscussActivity.this, TeamMainActivity.class);
                        in.putExtra("TEAM_TEAM_ID", teamId);
                        // Opens the team page for the same team before closing this screen.
                        startActivity(in);
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils.showToastOnUiThread(TeamSendDiscussActivity.this, getString(R.string.send_failed));
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamSendDiscussActivity.this, message);
            }
        });
    }

    private void uploadImages() {
        // Shows loading when the batch starts, posts the discussion only after every image
        // succeeded, and otherwise hides loading and shows the failure message.
        ImageUtils.uploadImages(getActivity(), imagePaths, new ImageUtils.BatchUploadCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onAllSuccess(ArrayList<String> urls) {
                postDiscuss(urls);
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamSendDiscussActivity.this, msg);
            }
        });
    }

    private String buildContentJson(List<String> urls) {
        TeamDiscussContent content = new TeamDiscussContent();
        content.text = contentEdit.getText().toString();
        // Image URLs are stored as one comma-joined string in the content's imgList.
        content.imgList = CommonUtils.join(urls, ",", "");
        return JsonUtils.toJson(content);
    }

    /**
     * Builds the referUsers value from picked ids that still have a mention span, without repeats,
     * in the order they were first picked. For example, picks [a, b, a] with only a's mention left
     * give "a," and then "a" once the trailing comma is cut.
     */
    public String getReferUserIds() {
        StringBuilder sb = new StringBuilder();
        List<String> mentionedIds = new ArrayList<String>();
        for (ContactsInfoVO contact : getMentionedContacts()) {
            mentionedIds.add(contact.getUserId());
        }
        for (String id : new LinkedHashSet<String>(selectedUserIds)) {
            if (!mentionedIds.contains(id)) {
                continue;
            }
            sb.append(id).append(",");
        }
        String userIds = sb.toString();
        return TextUtils.isEmpty(userIds) ? "" : userIds.substring(0, userIds.length() - 1);
    }

    @Override
    public void onPhotoSelected(String path) {
        addImage(path);
        photoPicker.dismiss();
    }

    /**
     * Rejects the whole insertion, rather than truncating it, when it would push the text past
     * 1000 characters. For example, 995 existing characters plus a 10-character paste insert
     * nothing and show a toast.
     */
    private class MaxLengthFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int
                dstart, int dend) {
            if (dest.length() + source.length() > 1000) {
                ToastUtils.showToastOnUiThread(getApplicationContext(), getString(R.string.input_max_limit,
                        1000));
                return "";
            }
            // Every accepted insertion is checked for a lone "@" so the picker can open.
            handleAtInput(source);
            return source;
        }
    }

    private void handleAtInput(CharSequence source) {
        // Only an insertion that is exactly one half-width or full-width "@" triggers the picker;
        // an "@" inside longer pasted text does not.
        if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
            Intent intent = new Intent();
            intent.setClass(this, TalkGroupMemActivity.class);
            intent.putExtra("groupId", teamId);
            intent.putExtra("creatorId", creatorId);
            intent.putExtra("groupName", teamName);
            intent.putExtra("myTitle", getString(R.string.title_select_at_people));
            SelectMembersHelper.setSelectMode(intent);
            ArrayList<String> excludeIds = new ArrayList<String>();
            // The current user is excluded so they cannot mention themselves.
            if (!excludeIds.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                excludeIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
            }
            intent.putStringArrayListExtra("myExcludeUserIds", excludeIds);

            // One member per "@"; the callback reads only the first selected item.
            intent.putExtra("myMaxSelectMembers", 1);
            // The callback is registered on SelectMembersHelper before the picker starts. When a
            // selection comes back, it writes the mention and closes the picker screens.
            SelectMembersHelper.setListener(new ContactSelectCallback() {
                @Override
                public void onSelected(List<SelectBaseVO> list, List<Activity> activities) {
                    ContactsInfoVO info = (ContactsInfoVO) list.get(0);
                    insertMention(info);
                    finishSelection(activities);
                }
            });
            startActivity(intent);
        }
    }

    private void insertMention(ContactsInfoVO contact) {
        boolean appendAt = true;
        String name = contact.getUserName();
        int index = contentEdit.getSelectionStart();
        if (contentEdit.getText().length() == 0) {
            appendAt = true;
        } else {
            if (index - 1 >= 0) {
                char preChar = contentEdit.getText().charAt(index - 1);
                if (preChar == '@' || preChar == '＠') {
                    appendAt = false;
                }
            } else {
                appendAt = false;
            }
        }
        // if the previous char of start is '@', no need to insert another '@'
        String atName;
        if (appendAt) {
            atName = "@" + name + " ";
            contentEdit.getText().insert(index, atName);
        } else {
            atName = name + " ";
            contentEdit.getText().insert(index, atName);
        }
        // Reads the contacts whose spans exist before this rebuild, then adds the new one so all
        // of them get spans again.
        List<ContactsInfoVO> list = getMentionedContacts();
        list.add(contact);

        String text = String.valueOf(contentEdit.getText());

        // A trailing "@" or "＠" is dropped before the spans are built.
        if (text.endsWith("@") || text.endsWith("＠")) {
            text = text.substring(0, text.length() - 1);
        }
        SpannableString spanStr = new SpannableString(text);
        // Each contact's span covers only the first "@name" or "＠name" in the text. Two contacts
        // with the same name both mark that same first occurrence.
        for (ContactsInfoVO c : list) {
            name = c.getUserName();

            String[] ats = {"@" + name, "＠" + name};
            for (String n : ats) {
                if (text.contains(n) && text.indexOf(n) + n.length() <= text.length()) {
                    MentionSpan mentionSpan = new MentionSpan();
                    mentionSpan.setContact(c);
                    mentionSpan.setText(n);
                    mentionSpan.setTextColor(getResources().getColor(R.color.text_black));
                    mentionSpan.setTextSize(contentEdit.getTextSize());
                    spanStr.setSpan(mentionSpan, text.indexOf(n), text.indexOf(n) + n.length
                            (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        // The rebuilt spans are applied only while the text stays under 1000 characters; otherwise
        // the plain inserted text stays without new spans. The contact id is recorded either way.
        if (spanStr.length() < 1000) {
            contentEdit.setTextKeepState(spanStr);
        }
        selectedUserIds.add(contact.getUserId());
    }

    /**
     * Collects the contacts of all MentionSpans now in the text. An editable that is not a
     * SpannableStringBuilder gives an empty list.
     */
    private List<ContactsInfoVO> getMentionedContacts() {
        List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();
        Editable msg = contentEdit.getText();
        if (msg instanceof SpannableStringBuilder) {
            SpannableStringBuilder spStr = (SpannableStringBuilder) msg;
            int start = 0;
            int end = spStr.length();
            MentionSpan[] mentions = spStr.getSpans(start, end, MentionSpan.class);
            if (mentions != null && mentions.length > 0) {
                for (MentionSpan mentionSpan : mentions) {
                    list.add((ContactsInfoVO) mentionSpan.getContact());
                }
            }
        }
        return list;
    }

    /**
     * Reacts to group exit events, but shows the change dialog only when the event's groupId
     * matches this screen's team.
     */
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event) {
        String reason = (String) event.getData("group_exit_reason_msg");
        String groupId = (String) event.getData("groupId");
        if (TextUtils.equals(groupId, teamId)) {
            showGroupChangeInfoDialog(reason);
        }
    }

}
