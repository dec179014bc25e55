/*
 * Shows one contact's profile and acts as the view half of an MVP pair with ContactInfoPresenter,
 * which the activity creates and calls for every user action. onCreate hands the Intent to the
 * presenter and wires views and listeners. The presenter is then asked to load the contact while a
 * separate request fetches the user dictionary. The ContactDetailView methods are the way back
 * into the screen: renderContact uses the viewer's relation to the contact to pick which buttons
 * show and whether details are bound or masked as private. boundContact and userDict are shared by
 * the two asynchronous results, so whichever arrives last completes the education and nation rows.
 * Friend accept and delete events from the IM layer are forwarded to the presenter.
 */
package com.neusoft.snap.contact.contactinfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.ContextMenuDialog;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.UserDictItemVO;
import com.neusoft.snap.vo.UserDictVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContactDetailInfoActivity extends SnapBaseMvpActivity implements ContactDetailContract.ContactDetailView{

    private SnapTitleBar titleBar;
    private TextView nameText;
    private ImageView avatarImage;
    private ImageView sexImage;
    private TextView positionText;
    private  View functionView;
    private SnapFormRow workEmailRow;
    private SnapFormRow mobilePhoneRow;
    private SnapFormRow workPhoneRow;

    private LinearLayout addFriendLayout;
    private LinearLayout singleTalkLayout;
    private ImageView singleTalkImage;
    private TextView singleTalkText;

    private DisplayImageOptions avatarOptions;


    private LinearLayout friendGroupLayout;
    private TextView friendGroupText;

    private SnapFormRow djTypeRow;
    private SnapFormRow  nationRow;
    private SnapFormRow originRow;
    private SnapFormRow  educationRow;
    private SnapFormRow joinPartyDateRow;
    private SnapFormRow  activistDateRow;			// 入党积极分子确定时间
    private SnapFormRow developDateRow;				// 确定为发展对象时间
    private SnapFormRow formalDateRow;				// 正式党员时间
    // 显示多个组织的layout
    private LinearLayout depLayout;

    /**
     * Null until the dictionary request succeeds with code "0"; bindContactInfo fills the
     * education and nation rows only once it is set.
     */
    private UserDictVO userDict;//存储用户基础数据字典
    /**
     * The contact last passed to bindContactInfo. loadUserDict rebinds it when the dictionary
     * arrives late, and showPrivateInfo clears it so a late dictionary cannot overwrite the
     * privacy text.
     */
    private ContactsInfoVO boundContact;
    /**
     * Maps field names from the contact's notShowFields list to the views they hide; filled by
     * putFieldViews and cleared in releaseViews.
     */
    private HashMap<String,View> fieldViews = new HashMap<String,View>();

    @Override
    public ContactInfoPresenter createPresenter() {
        return new ContactInfoPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail_info);
        ((ContactInfoPresenter) presenter).readIntentExtras(getIntent());
        // The Intent extras are handed to the presenter above, before initViews, because initViews
        // already queries the presenter through isImSupported.
        initViews();
        initListeners();
        initData();
    }

    public void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.contact_detail_title_bar);

        nameText = (TextView) findViewById(R.id.conatct_detail_name);
        positionText = (TextView) findViewById(R.id.contact_detail_position);
        avatarImage = (ImageView) findViewById(R.id.contact_detail_avatar);
        sexImage = (ImageView) findViewById(R.id.contact_detail_sex);
        functionView = findViewById(R.id.contact_function);

        //个人基本信息中添加的行(工作邮箱）
        workEmailRow = (SnapFormRow) findViewById(R.id.formrow_work_email);
        djTypeRow = (SnapFormRow) findViewById(R.id.formrow_djtype);
        nationRow = (SnapFormRow) findViewById(R.id.formrow_nation);
        originRow = (SnapFormRow) findViewById(R.id.formrow_origin);
        mobilePhoneRow = (SnapFormRow) findViewById(R.id.formrow_mobile_phone);
        workPhoneRow = (SnapFormRow) findViewById(R.id.formrow_work_phone);
        educationRow = (SnapFormRow) findViewById(R.id.formrow_education);
        joinPartyDateRow = (SnapFormRow) findViewById(R.id.formrow_join_party_date);
        activistDateRow = (SnapFormRow) findViewById(R.id.formrow_activist_date);
        developDateRow = (SnapFormRow) findViewById(R.id.formrow_develop_date);
        formalDateRow = (SnapFormRow) findViewById(R.id.formrow_formal_date);

        depLayout = (LinearLayout) findViewById(R.id.contact_detail_dep_layout);

        singleTalkLayout = (LinearLayout) findViewById(R.id.single_talk_layout);
        singleTalkImage = (ImageView) findViewById(R.id.single_talk_image);
        singleTalkText = (TextView) findViewById(R.id.single_talk_textview);

        addFriendLayout = (LinearLayout) findViewById(R.id.add_friend_layout);

        friendGroupLayout = (LinearLayout) findViewById(R.id.friend_froup_layout);
        friendGroupText = (TextView) findViewById(R.id.friend_froup_textview);

        // Without IM support, the right title-bar button, which toggles the star-friend state, is
        // hidden from the start.
        if (!((ContactInfoPresenter) presenter).isImSupported()) {
            titleBar.hideRightLayout();
        }
        // All contact rows and both action buttons start disabled, and both buttons start hidden;
        // renderContact and bindContactInfo turn them on once the presenter has settled the
        // viewer's relation to the contact.
        sexImage.setVisibility(View.GONE);
        mobilePhoneRow.setEnabled(false);
        workPhoneRow.setEnabled(false);
        workEmailRow.setEnabled(false);
        singleTalkLayout.setEnabled(false);
        addFriendLayout.setEnabled(false);

        String friendCircleName = UserProfileManager.getInstance().getFriendCircleName(getActivity());
        friendGroupText.setText(friendCircleName);
        addFriendLayout.setVisibility(View.GONE);
        singleTalkLayout.setVisibility(View.GONE);
    }

    public void initListeners() {
        // 点击返回
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).onBackClicked();
            }
        });

        // The right title-bar button asks the presenter to change the star-friend state.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).updateStarFriend();
            }
        });

        // 添加好友
        addFriendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).onSendMessageClick();
            }
        });

        // 单聊
        singleTalkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).openChat();
            }
        });

        // 同事圈
        friendGroupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).openHomePage();
            }
        });

        // bindContactInfo enables the phone and email rows only when their value is present and
        // not hidden.
        mobilePhoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).callMobile();
            }
        });

        workPhoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).callTelephone();
            }
        });

        workEmailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).sendEmail();
            }
        });

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).previewAvatar();
            }
        });
    }

    private void initData() {
        // 头像显示选项，均使用默认头像
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_default_person_small)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The field map must be filled before the load starts, since renderContact reads it to
        // hide the fields the contact does not show.
        putFieldViews();
        ((ContactInfoPresenter) presenter).checkNetworkAndLoad();
        // The dictionary request starts after the contact load, so it can arrive after the first
        // bind. In that case the education and nation rows are filled again when the dictionary
        // arrives.
        loadUserDict();
    }

    /**
     * Requests the dictionary with no parameters. Only a parsed response whose code equals "0" is
     * kept; any other code leaves userDict unchanged.
     */
    private void loadUserDict() {
        String url = ImUrls.getDictionaryUrl();
        RequestParams params = null;
        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                UserDictVO result = JsonUtils.fromJson(response.toString(),UserDictVO.class);
                if(result != null && TextUtils.equals(result.getCode(),"0")){
                    userDict = result;
                    // boundContact is non-null only after a bind with real details, so this rebind
                    // happens only when the contact arrived first and was not masked as private.
                    if (boundContact != null) {
                        bindContactInfo(boundContact);
                    }
                }
            }
        });
    }

    /**
     * 字段名与视图的对应关系
     */
    private void putFieldViews(){
        // Only these five names are recognised; renderContact skips any other name in
        // notShowFields, including the introduce and company names it also tests for.
        fieldViews.put("name",nameText);
        fieldViews.put("gender",sexImage);
        fieldViews.put("mobilephone",mobilePhoneRow);
        fieldViews.put("telephone",workPhoneRow);
        fieldViews.put("email",workEmailRow);
    }

    /**
     *由于权限控制，如果相关字段隐藏。则显示未公开.
     * @param text
     * @param hide
     */
    private String getDisplayText(String text, boolean hide) {
        // For example, with hide true a mobile number shows the privacy_unopen text instead; with
        // hide false the text passes through unchanged.
        return hide ? getResources().getString(R.string.privacy_unopen) : text;
    }

    /**
     * Rebuilds the department list from the JSON array in depInfos, with one inflated row per
     * entry; hide masks both the department and the position text with the privacy text.
     */
    private void showDepartments(String depInfos,boolean hide) {
        // An empty string returns before the layout is cleared, so any rows already shown stay.
        if (TextUtils.isEmpty(depInfos)) {
            return;
        }
        if (depLayout != null) {
            depLayout.removeAllViews();
        }
        List<PersonalInfoVO.DepInfo> deps = JsonUtils.fromJsonList(depInfos,PersonalInfoVO.DepInfo.class);
        if (deps != null) {
            for (PersonalInfoVO.DepInfo info : deps) {
                View depView = LayoutInflater.from(this).inflate(R.layout.contact_detail_info_dep_layout, null);
                TextView depName = (TextView) depView.findViewById(R.id.contact_detail_info_dep_value);
                TextView depPosition = (TextView) depView.findViewById(R.id.contact_detail_info_dep_position_value);
                ImageView img = (ImageView) depView.findViewById(R.id.contact_detail_info_dep_type);
                // The type icon appears only when there are several departments, as enterprise or
                // part-time depending on deptType; a single department hides it.
                if (deps.size() > 1) {
                    img.setBackgroundResource(TextUtils.equals("enterprise", info.deptType) ?
                            R.drawable.detail_info_dep_enterprise : R.drawable.detail_info_dep_part_time);
                }else if (deps.size() == 1) {
                    img.setVisibility(View.GONE);
                }
                // Parent and department are joined with a dash: parent A and dept B give "A-B". If
                // only one is present, that one is shown; if neither is, the text falls back to
                // the position-undefined text below.
                String deptStr = TextUtils.isEmpty(info.parentDept) ? info.dept :
                        TextUtils.isEmpty(info.dept) ? info.parentDept :
                                info.parentDept + "-" + info.dept;
                if (TextUtils.isEmpty(deptStr)) {
                    deptStr = getString(R.string.position_undefined);
                }
                String pos = info.position;
                if (TextUtils.isEmpty(pos)) {
                    pos = getString(R.string.position_undefined);
                }
                depName.setText(hide ? getResources().getString(R.string.privacy_unopen) : deptStr);
                depPosition.setText(hide ? getResources().getString(R.string.privacy_unopen) : pos);
                depLayout.addView(depView);
            }
        }
    }
    /**
     * 联系方式显示为未公开
     */
    private void showPrivateInfo() {
        // Clearing boundContact stops a late dictionary response from calling bindContactInfo and
        // overwriting the privacy text set here.
        boundContact = null;
        String priInfo = getResources().getString(R.string.privacy_unopen);
        int textColor = getResources().getColor(R.color.formrow_text);
        mobilePhoneRow.setTextColor(textColor);
        mobilePhoneRow.setText(priInfo);
        workPhoneRow.setTextColor(textColor);
        workPhoneRow.setText(priInfo);
        workEmailRow.setTextColor(textColor);
        workEmailRow.setText(priInfo);
        mobilePhoneRow.setEnabled(false);
        workPhoneRow.setEnabled(false);
        workEmailRow.setEnabled(false);
    }

    /**
     * 绑定联系人信息
     * @param contactInfoVO
     */
    private void bindContactInfo(ContactsInfoVO contactInfoVO) {

        // Recorded first so that loadUserDict can rebind the same contact when the dictionary
        // arrives after this call.
        boundContact = contactInfoVO;
        // hide == 1 masks the phone, telephone, email, education and join-party date with the
        // privacy text. Nation, DJ type, origin and the other three dates show regardless.
        boolean hide = contactInfoVO.getHide() == 1 ;
        String position_undefined = getResources().getString(R.string.position_undefined) ;

        // One color variable serves all three rows, and each row's branch below assigns it before
        // use. formrow_text marks a blank or hidden value; dj_common_text_color marks a usable
        // one.
        int textColor = 0;
        // hideMobile == 1 replaces the number with the no-authority text and takes precedence over
        // hide; the row stays disabled below.
        if(contactInfoVO.getHideMobile()==1){
            int color = ContextCompat.getColor(this,R.color.formrow_text);
            mobilePhoneRow.setTextColor(color);
            mobilePhoneRow.setText(getString(R.string.contact_no_authority));
        }else{
            boolean isMobileNull = CommonUtils.isBlank(contactInfoVO.getMobilephone());
            if(isMobileNull || hide) {
                textColor = ContextCompat.getColor(this, R.color.formrow_text);
            }else if(!isMobileNull){
                textColor =ContextCompat.getColor(this,R.color.dj_common_text_color);
            }
            mobilePhoneRow.setTextColor(textColor);
            mobilePhoneRow.setText(getDisplayText(CommonUtils.defaultIfBlank(contactInfoVO.getMobilephone(), position_undefined), hide));

        }
        boolean isTelephoneNull = CommonUtils.isBlank(contactInfoVO.getTelephone());
        if(isTelephoneNull || hide) {
            textColor = ContextCompat.getColor(this, R.color.formrow_text);
        }else if(!isTelephoneNull){
            textColor =ContextCompat.getColor(this,R.color.dj_common_text_color);
        }
        workPhoneRow.setTextColor(textColor);
        workPhoneRow.setText(getDisplayText(CommonUtils.defaultIfBlank(contactInfoVO.getTelephone(), position_undefined), hide));
        boolean isEmailNull = CommonUtils.isBlank(contactInfoVO.getEmail());
        if(isEmailNull || hide) {
            textColor = ContextCompat.getColor(this, R.color.formrow_text);
        }else if(!isEmailNull){
            textColor =ContextCompat.getColor(this,R.color.dj_common_text_color);
        }
        workEmailRow.setTextColor(textColor);
        workEmailRow.setText(getDisplayText(CommonUtils.defaultIfBlank(contactInfoVO.getEmail(), position_undefined), hide));
        // Education and nation need the dictionary to turn stored ids into names. Before it
        // arrives, these rows are left as they are until loadUserDict rebinds.
        if(userDict != null && userDict.getData() != null) {
            educationRow.setText(getDisplayText(CommonUtils.defaultIfBlank(getDictName(contactInfoVO.getEducation(), userDict.getData().getEducationList()), position_undefined), hide));
            nationRow.setText(CommonUtils.defaultIfBlank(getDictName(contactInfoVO.getNation(), userDict.getData().getNationList()), position_undefined));
        }
        // Each row is enabled only when it shows a real value; for mobile, hideMobile must also
        // not be 1.
        mobilePhoneRow.setEnabled(contactInfoVO.getHideMobile()!=1 && !hide && !CommonUtils.isBlank(contactInfoVO.getMobilephone()));
        workPhoneRow.setEnabled(!hide && !CommonUtils.isBlank(contactInfoVO.getTelephone()));
        workEmailRow.setEnabled(!hide && !CommonUtils.isBlank(contactInfoVO.getEmail()));
        djTypeRow.setText(CommonUtils.defaultIfBlank(contactInfoVO.getDjTypeName(), position_undefined));
        originRow.setText(CommonUtils.defaultIfBlank(contactInfoVO.getOrigin(), position_undefined));
        // Dates come as numeric strings. formatDate returns "" for anything it cannot parse, and
        // that blank is then passed to defaultIfBlank with the position-undefined fallback.
        joinPartyDateRow.setText(getDisplayText(CommonUtils.defaultIfBlank(formatDate(contactInfoVO.getJoinPartyDate()), position_undefined), hide));
        activistDateRow.setText(CommonUtils.defaultIfBlank(formatDate(contactInfoVO.getActivistDate()), position_undefined));
        developDateRow.setText(CommonUtils.defaultIfBlank(formatDate(contactInfoVO.getDevelopmentDate()), position_undefined));
        formalDateRow.setText(CommonUtils.defaultIfBlank(formatDate(contactInfoVO.getFormalPartyDate()), position_undefined));
    }

    /**
     * 根据字典ID查找名称，找不到时返回空串
     * @param type
     * @param list
     * @return
     */
    private String getDictName(String type,List<UserDictItemVO> list){
        // Returns the name of the first item whose id equals type parsed as an int. For example,
        // type "2" with items 1:x and 2:y gives "y". An empty type, a null or empty list, or no
        // match gives "".
        String name = "";
        if(!TextUtils.isEmpty(type)){
            if(list != null && !list.isEmpty()) {
                for(UserDictItemVO item :list){
                    if(item.getId() == Integer.parseInt(type)){
                        name = item.getName();
                        break;
                    }
                }
            }
        }
        return  name;
    }

    /**
     * Parses time as a long and formats it with DateUtils.DATE_FORMAT_2. A null or non-numeric
     * string throws inside the try, prints the stack trace and yields "".
     */
    private String formatDate(String time){
        String date = "";
        try {
            date =  DateUtils.formatTimestamp(Long.parseLong(time),DateUtils.DATE_FORMAT_2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    @Override
    public void goBack() {
        back();
    }

    /**
     * 删除好友菜单对话框
     */
    @Override
    public void showDeleteFriendDialog(boolean showFun) {
        // Builds a two-row context menu: the delete row asks the presenter to confirm, and the
        // cancel row has no listener.
        List<ContextMenuDialog.MenuItem2> menuItem2s =  new ArrayList<>();
        menuItem2s.add(new ContextMenuDialog.MenuItem2(getString(R.string.delete_friends), new View.OnClickListener() {

            //删除好友
            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).confirmDeleteFriend();
            }
        }));
        //取消
        menuItem2s.add(new ContextMenuDialog.MenuItem2(getString(R.string.cancel_button),null));
        if (menuItem2s.size() > 0) {
            ContextMenuDialog contextMenuDialog = new ContextMenuDialog(getActivity());
            for (ContextMenuDialog.MenuItem2 item : menuItem2s) {
                contextMenuDialog.addItem(item);
            }
            contextMenuDialog.layoutRows();
            contextMenuDialog.show();
        }

    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * 查看用户详情
     * @param contact
     */
    @Override
    public void renderContact(ContactsInfoVO contact) {
        // Fills the header (avatar, name, gender icon, position) first, then decides by relation
        // which buttons show and whether bindContactInfo or showPrivateInfo fills the contact
        // rows.
        String avatarUrl = ImUrls.getLargeAvatarUrl(contact.getUserId());
        ImageLoader.getInstance().displayImage(avatarUrl, avatarImage, avatarOptions);

        String userName = contact.getUserName();
        String position_undefined = getResources().getString(R.string.position_undefined);
        nameText.setText(CommonUtils.defaultIfBlank(userName,position_undefined));
        // A blank gender hides the icon. A value equal to the localized female string shows the
        // woman icon, and any other value shows the man icon.
        if(CommonUtils.isBlank(contact.getGender())){
            sexImage.setVisibility(View.GONE);
        }else {
            sexImage.setVisibility(View.VISIBLE);
            if(getString(R.string.female).equals(contact.getGender())){
                sexImage.setImageResource(R.drawable.icon_woman);
            }else{
                sexImage.setImageResource(R.drawable.icon_man);
            }
        }
        positionText.setText(contact.getPos());

        PersonalInfoVO userInfo = UserProfileManager.getInstance().getCurrentUser();
        // Departments stay visible only when the presenter reports both isCurrentPersonal and
        // isPersonalType for the current user; otherwise the layout is hidden, though
        // showDepartments still fills it.
        if (!((ContactInfoPresenter) presenter).isCurrentPersonal() || !((ContactInfoPresenter) presenter).isPersonalType(userInfo)) {
            depLayout.setVisibility(View.GONE);
        }

        showDepartments(contact.getDeptInfos(), contact.getHide()==1);

        // notShowFields is a JSON array of field names. name and gender become INVISIBLE so the
        // header keeps its space, while the phone and email rows are removed with GONE.
        List<String> fields = JsonUtils.fromJsonList(contact.getNotShowFields(), String.class);
        if(fields != null) {
            for (String field : fields) {
                if (fieldViews.containsKey(field)) {
                    if (TextUtils.equals(field, "name") || TextUtils.equals(field, "gender") ||
                            TextUtils.equals(field, "introduce") || TextUtils.equals(field, "company")) {
                        fieldViews.get(field).setVisibility(View.INVISIBLE);
                    } else {
                        fieldViews.get(field).setVisibility(View.GONE);
                    }
                }
            }
        }
        // Chat starts enabled here, and the branches below may disable it again.
        singleTalkLayout.setEnabled(true);
        // Cases are checked in order: in-contacts, then friend, then non-friend split by
        // canViewProfile. Non-friends with canViewProfile true see the privacy text; every other
        // case gets its details bound.
        if (((ContactInfoPresenter) presenter).isInContacts()){

            // In-contacts hides the function bar and the star button, and leaves chat disabled.
            functionView.setVisibility(View.GONE);
            titleBar.hideRightLayout();
            bindContactInfo(contact);
            addFriendLayout.setVisibility(View.GONE);
            singleTalkLayout.setEnabled(false);
        }else {
            if (((ContactInfoPresenter) presenter).isFriend()){
                //是好友
                //显示已添加的人员信息
                bindContactInfo(contact);
                // 添加好友按钮
                addFriendLayout.setVisibility(View.GONE);
                singleTalkLayout.setVisibility(View.VISIBLE);
            }else{
                // 聊天/通讯按钮

                titleBar.hideRightLayout();
                if (((ContactInfoPresenter) presenter).canViewProfile(userInfo)) {
                    addFriendLayout.setVisibility(View.VISIBLE);
                    singleTalkLayout.setVisibility(View.GONE);
                    showPrivateInfo();
                } else {
                    bindContactInfo(contact);
                    // Add-friend shows only when friending is enabled, and chat is hidden when
                    // only friends may chat.
                    if (UserProfileManager.getInstance().isFriendEnabled()) {
                        addFriendLayout.setVisibility(View.VISIBLE);
                    }
                    if (UserProfileManager.getInstance().isFriendChatOnly()) {
                        singleTalkLayout.setVisibility(View.GONE);
                    } else {
                        singleTalkLayout.setVisibility(View.VISIBLE);
                    }
                    singleTalkLayout.setEnabled(((ContactInfoPresenter) presenter).canSendMessage() && !((ContactInfoPresenter) presenter).isInContacts());
                }
            }
        }

        // 当前用户或目标人员没有IM权限时，单聊显示为不可用并点击提示
        if(!((ContactInfoPresenter) presenter).isImAvailable() || !((ContactInfoPresenter) presenter).hasImPermit()) {
            singleTalkImage.setImageResource(R.drawable.tabicon_im_no_permit_selected);
            singleTalkText.setTextColor(ContextCompat.getColor(this, R.color.contact_detail_send_text_no_im_permit_color));
            // The normal chat listener is replaced by one that only shows a toast. At tap time
            // isImAvailable is checked again to tell whether the viewer or the contact lacks IM
            // permission.
            singleTalkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean flag = ((ContactInfoPresenter) presenter).isImAvailable();
                    if(!flag){
                        ToastUtils.showToastOnUiThread(getActivity(),getString(R.string.im_permission_forbiddened_tip2));
                    }else {
                        ToastUtils.showToastOnUiThread(getActivity(),getString(R.string.target_have_no_im_permission_tip));
                    }
                }
            });
        }
        // Both buttons were disabled in initViews until the first render. Add-friend is enabled
        // here on every path; chat is enabled above according to the case.
        addFriendLayout.setEnabled(true);
    }

    /**
     * 确认对话框，删除好友
     */
    @Override
    public void showDeleteConfirm() {
        // Only the OK button is wired; it asks the presenter to delete the friend.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.confirm_delete_friend);
        confirmDialog.setTitle(getString(R.string.confirm_tip));
        confirmDialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ContactInfoPresenter) presenter).deleteFriend();
            }
        });
        confirmDialog.show();
    }

    /**
     * Acceptance and deletion events go through the same presenter call, with the sender and
     * recipient taken from the event's "data" entry.
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent uiEvent) {
        ReceivedMessageBodyBean messageBodyBean = (ReceivedMessageBodyBean) uiEvent.getData("data");
        ((ContactInfoPresenter) presenter).onRelationChanged(messageBodyBean.getSender(),messageBodyBean.getRecipient());
    }

    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent uiEvent) {
        ReceivedMessageBodyBean messageBodyBean = (ReceivedMessageBodyBean) uiEvent.getData("data");
        ((ContactInfoPresenter) presenter).onRelationChanged(messageBodyBean.getSender(),messageBodyBean.getRecipient());
    }

    @Override
    protected void onDestroy() {
        // No ContactDetailView method may be called after this point, since releaseViews leaves
        // the view fields null.
        super.onDestroy();
        releaseViews();
    }

    /**
     * Empties the container layouts and drops the references to views, the field map and the
     * avatar options.
     */
    private void releaseViews() {

        if (friendGroupLayout != null) {
            friendGroupLayout.removeAllViews();
            friendGroupLayout = null;
        }

        if (addFriendLayout != null) {
            addFriendLayout.removeAllViews();
            addFriendLayout = null;
        }

        if (singleTalkLayout != null) {
            singleTalkLayout.removeAllViews();
            singleTalkLayout = null;
        }
        if(fieldViews != null){
            fieldViews.clear();
            fieldViews = null;
        }
        if(avatarImage != null){
            avatarImage = null;
        }

        if(sexImage != null){
            sexImage = null;
        }

        if (depLayout != null) {
            depLayout.removeAllViews();
            depLayout = null;
        }
        friendGroupText = null;
        titleBar = null;
        nameText = null;
        mobilePhoneRow = null;
        workPhoneRow = null;
        workEmailRow = null;
        avatarOptions = null;
    }

    @Override
    public void showError(@NonNull String errorMsg) {
        // An empty message falls back to the generic network_error text.
        ToastUtils.showToastOnUiThread(this, TextUtils.isEmpty(errorMsg) ? getString(R.string.network_error) : errorMsg);
    }

    @Override
    public void onDeleteFriendSuccess() {
        // After deletion the screen switches to the non-friend buttons. Add-friend shows if
        // friending is enabled, and chat is hidden when friend-chat-only or canViewProfile holds.
        // The star is hidden, and when canViewProfile holds the contact is reloaded so
        // renderContact can mask the details.
        ToastUtils.showToastRes(getActivity(),R.string.delete_friend_suc);
        if(UserProfileManager.getInstance().isFriendEnabled()){
            addFriendLayout.setVisibility(View.VISIBLE);
        }
        boolean canView = ((ContactInfoPresenter) presenter).canViewProfile(UserProfileManager.getInstance().getCurrentUser());
        boolean noChat = UserProfileManager.getInstance().isFriendChatOnly() || canView;
        singleTalkLayout.setVisibility(noChat ? View.GONE : View.VISIBLE);
        titleBar.hideRightLayout();
        if (canView) {
            ((ContactInfoPresenter) presenter).checkNetworkAndLoad();
        }
    }

    @Override
    public void onNotFriend() {
        addFriendLayout.setVisibility(View.GONE);
        singleTalkLayout.setVisibility(View.VISIBLE);
        titleBar.showRightLayout();
    }

    @Override
    public void updateButtonVisibility(boolean canView) {
        // Applies the same button rules as onDeleteFriendSuccess, without the toast or the reload;
        // canView true hides chat.
        if(UserProfileManager.getInstance().isFriendEnabled()){
            addFriendLayout.setVisibility(View.VISIBLE);
        }
        boolean noChat = UserProfileManager.getInstance().isFriendChatOnly() || canView;
        singleTalkLayout.setVisibility(noChat ? View.GONE : View.VISIBLE);
        titleBar.hideRightLayout();
    }

    @Override
    public void showLoading(boolean flag) {
        showLoading();
    }

    @Override
    public void hideLoading(boolean flag) {
        hideLoading();
    }

}
