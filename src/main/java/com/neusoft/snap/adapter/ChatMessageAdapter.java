/*
 * Renders a chat conversation's message list as ListView rows. Each row is one of 37 kinds, picked
 * from the message type, the file-origin field and whether the current user sent it.
 * getItemViewType assigns the numeric kind, createItemView inflates the matching layout the first
 * time a row is built, and getView refills the recycled row on every bind. getView also wires
 * click and long-click listeners that read the message back from view tags. Clicks open detail
 * screens or broadcast events through UIEventManager, and long presses broadcast events and flag
 * the message so the link tap ending the same press is ignored. The message list is shared by
 * reference with the caller, and every mutator ends with notifyDataSetChanged.
 */
package com.neusoft.snap.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.ContactHelper.ContactDetailParams;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceiveTaskBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageLinkBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity;
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.im.VideoPlayerActivity;
import com.neusoft.snap.activities.map.LocationShowActivity;
import com.neusoft.snap.activities.officialAccounts.ArticleDetailActivity;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.activities.onlinedisk.ShareFolderActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.aisearch.AiSearchHelper;
import com.neusoft.snap.aisearch.contacts.MultipleContactsActivity;
import com.neusoft.snap.aisearch.multi.AIComplexActivity;
import com.neusoft.snap.aisearch.multi.MultiResultActivity;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.exercisegroup.exercisedetail.ExerciseDetailActivity;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingGroupMeetingDetailActivity;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.onlinedisk.detail.NetFileDetailActivity;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.partylecture.partylecturedetail.PartyLectureDetailActivity;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.EmojiUtil;
import com.neusoft.snap.utils.FileDownloader;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.AudioPlayerManager;
import com.neusoft.snap.views.BubbleImageView;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.AddressInfoVO;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.GroupCardVO;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.belrorix.emoji.EmojiconTextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are not selectable as list items, so all input goes through listeners on child views. Two
 * tagging schemes coexist on those views. The plain tag holds whatever object the click listener
 * needs, such as a URL, a bean or the message. The R.id.tag_msg keyed tag holds the message for
 * long presses, the resend icon and the link long-click check.
 */
public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * Base folder for downloaded voice clips. A clip for conversation X lives at cacheDir + X +
	 * separator + fileId + "." + ext, and isVoiceCached and the download in getView must build
	 * that path the same way.
	 */
	private String cacheDir= AppConfig.getVoiceDir();
	private Context context;
	/**
	 * Replaced in the constructor by the caller's list, so the adapter and its owner add to,
	 * remove from and sort the same list object.
	 */
	private List<ReceivedMessageBodyBean> messages= new ArrayList<ReceivedMessageBodyBean>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private DisplayImageOptions personOptions;
	private DisplayImageOptions locationOptions;
	private  DisplayImageOptions videoOptions;
	private  DisplayImageOptions videoOptionsSent;	
	private  DisplayImageOptions imageOptionsReceived;
	private  DisplayImageOptions imageOptionsSent;	
	private DisplayImageOptions officialBigOptions;
	private  DisplayImageOptions officialSmallOptions;	
	private  DisplayImageOptions webUrlOptions;
	private  DisplayImageOptions microAppOptions;
	private  DisplayImageOptions microAppIconOptions;
	private  DisplayImageOptions contactOptions;
	private LayoutParams layoutParams;
	private WindowManager windowManager;
	/**
	 * Voice bubble width bounds in pixels, fixed once in the constructor from the display width
	 * and used by getView to size voice rows.
	 */
	private int maxBubbleWidth;
	private int minBubbleWidth;
	/**
	 * Compared with each message's sender to choose between the sent and received variant of a
	 * row. It is read from the profile in the constructor and not refreshed afterwards.
	 */
	private String currentUserId = "";
	/**
	 * Conversation id. It names the voice cache subfolder and is passed to the image pager and
	 * file detail screens.
	 */
	private String targetId = "";
	private String voiceDownloadPath = "mobile/file/voice/download";
	/**
	 * Chat kind. The values checked here are "micro_app_msg", "group", "teamGroup",
	 * "groupMeeting", "groupActivity" and "groupCourse". They decide the micro-app image options,
	 * whether sender names show, whether team cards are filled and which screen a team card opens.
	 */
	private String messageType;

	public ChatMessageAdapter(Context context, List<ReceivedMessageBodyBean> messages, String targetId, String messageType) {
		this.context = context;
		this.setMessages(messages);
		this.targetId = targetId;
		this.messageType = messageType;
		// Micro-app image options are built only for this chat kind and stay null in every other
		// chat.
		if(TextUtils.equals("micro_app_msg", messageType)) {
			microAppOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.preProcessor(new ScaleBitmapProcessor())
					.showImageOnLoading(R.drawable.micro_app_default_image)
					.showImageOnFail(R.drawable.micro_app_default_image)
					.build();
		}
		
		personOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small)
				.showImageOnLoading(R.drawable.icon_default_person_small)
				.cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		locationOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.msg_location_default)
				.showImageOnFail(R.drawable.msg_location_default)
				.showImageOnLoading(R.drawable.msg_location_default)
				.cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.preProcessor(new ScaleBitmapProcessor())
				.build();
		
		videoOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.msg_video_default)
				.showImageOnFail(R.drawable.msg_video_default)
				.cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.preProcessor(new ScaleBitmapProcessor())
				.build();
		
		videoOptionsSent = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.msg_video_default)
				.showImageOnFail(R.drawable.msg_video_default)
				.cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.preProcessor(new ScaleBitmapProcessor())
				.build();
		
		// The received and sent bubble-image option sets differ only in the QuoteBubbleDisplayer
		// side: 1 masks with the left bubble and 2 with the right one. IN_SAMPLE_INT lets decoding
		// subsample by any integer factor instead of powers of two only.
		imageOptionsReceived = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.msg_image_default)
				.showImageOnFail(R.drawable.msg_image_default)
				.cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new QuoteBubbleDisplayer(1))
				.preProcessor(new ScaleBitmapProcessor())
				.build();
		
		imageOptionsSent = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.msg_image_default)
				.showImageOnFail(R.drawable.msg_image_default)
				.cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new QuoteBubbleDisplayer(2))
				.preProcessor(new ScaleBitmapProcessor())
				.build();
		
		officialBigOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.official_acount_msg_default_big)
				.showImageOnFail(R.drawable.official_acount_msg_default_big)
				.showImageOnLoading(R.drawable.official_acount_msg_default_big)
				.cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.preProcessor(new ScaleBitmapProcessor())
				.build();
		
		// Small bulletin thumbnails use ImageScaleType.NONE, so they decode without subsampling
		// before ScaleBitmapProcessor resizes them.
		officialSmallOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.official_acount_msg_default_small)
				.showImageOnFail(R.drawable.official_acount_msg_default_small)
				.showImageOnLoading(R.drawable.official_acount_msg_default_small)
				.cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.preProcessor(new ScaleBitmapProcessor())
				.build();
		
		webUrlOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_web_url)
				.showImageOnFail(R.drawable.default_web_url)
				.showImageOnLoading(R.drawable.default_web_url)
				.cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		microAppIconOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.chat_ai_default_micro_app_icon)
				.showImageOnLoading(R.drawable.chat_ai_default_micro_app_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		contactOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnLoading(R.drawable.icon_default_person_small)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// Requires a signed-in user when the adapter is created, because the profile's current
		// user is dereferenced here.
		currentUserId = UserProfileManager.getInstance().getCurrentUser().getUserId();
		inflater = LayoutInflater.from(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Example: on a display 1080 pixels wide, the maximum bubble width is 702 and the minimum
		// is 216.
		maxBubbleWidth = (int)(displayMetrics.widthPixels * 0.65f);
		minBubbleWidth = (int)(displayMetrics.widthPixels * 0.2f);
	}

	/**
	 * Appends one message or replaces an equal one in place, then refreshes. Unlike addMessages it
	 * does not sort, so the list keeps arrival order. A "file" message whose second count is 0 is
	 * dropped, matching getItemViewType, which treats "file" as voice only with a non-zero length.
	 * Nothing happens, not even a refresh, when the list is null.
	 */
	public void addMessage(ReceivedMessageBodyBean message) {
		ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
		if("file".equals(fmfb.getFrom()) && fmfb.getSecond() == 0){
			return;
		}
		List<ReceivedMessageBodyBean> currentMessageList = getMessages();
		if(currentMessageList != null) {
			// Membership and replacement rely on the bean's equals. A repeated message overwrites
			// the stored instance at the same index, so its row position does not change.
			if(!currentMessageList.contains(message)){
				currentMessageList.add(message);
			} else{
				currentMessageList.set(currentMessageList.indexOf(message), message);
			}

			ReceivedMessageBaseBean messageBaseBean = message.getMessage();
			// When an AI reply arrives, the list is searched for the first entry whose id equals
			// the reply's inner message id and whose type is not already "question". Only that one
			// entry is retyped to "question", and the loop stops there.
			if(MessageUtils.isAiMsg(message)) {
				String msgId = messageBaseBean.getId();
				if(!TextUtils.isEmpty(msgId)) {
					for(ReceivedMessageBodyBean bodyBean : currentMessageList) {
						if(msgId.equals(bodyBean.getId()) && !("question".equals(bodyBean.getMessage().getType()))) {
							bodyBean.getMessage().setType("question");
							break;
						}
					}
				}
			}
			
			notifyDataSetChanged();
		}
	}

	/**
	 * Bulk variant. It skips zero-length "file" messages and any message already in the list, then
	 * sorts the whole list by the bean's natural ordering and refreshes once.
	 */
	public void addMessages(List<ReceivedMessageBodyBean> messageList) {
		List<ReceivedMessageBodyBean> currentMessageList = getMessages();
		for (ReceivedMessageBodyBean message : messageList) {
			ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
			if(("file".equals(fmfb.getFrom()) && fmfb.getSecond() == 0) || currentMessageList == null || currentMessageList.contains(message)) {
				continue;
			}
			currentMessageList.add(message);
		}
		Collections.sort(getMessages());
		notifyDataSetChanged();
	}

	/**
	 * Removal matches by equals and refreshes once per call, so removeMessages is the cheaper
	 * choice for several messages.
	 */
	public void removeMessage(ReceivedMessageBodyBean message) {
		getMessages().remove(message);
		notifyDataSetChanged();
	}

	public void removeMessages(List<ReceivedMessageBodyBean> messageList) {
		getMessages().removeAll(messageList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return getMessages().size();
	}

	@Override
	public Object getItem(int position) {
		return getMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes whenever a message is inserted or removed
		// above that row.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay above the largest code getItemViewType returns. Codes run from 0 to 36, so 39
		// leaves room. ListView recycles views per code, which is what lets getView assume a
		// reused row already has the right layout.
		return 39;
	}

	@Override
	public int getItemViewType(int postion) {
		
			ReceivedMessageBodyBean message = getMessages().get(postion);
			// Checks run in a fixed order and the first match wins: AI, system, bulletins,
			// micro-app, then message types, then the file-origin field. In each pair the sent
			// code is taken when the sender equals currentUserId. A new sent code must also go
			// into isSentType and get a layout branch in createItemView.
			if(MessageUtils.isAiMsg(message)) {
				return 32;
			}
			
			//--------------------------系统消息--------------------------
			else if(MessageUtils.isSystemMsg(message)) {
				return 8;
			}
			
			//--------------------------公众号--------------------------
			else if(MessageUtils.isPublicAccountMsg(message) && null != message.getMessage().getOfficialAcountsBeanList()) {
				// A bulletin with one article uses the single-card layout, code 25, and two or
				// more use the stacked layout, code 26. A null article list skips this branch
				// entirely and falls to the checks below.
				if(message.getMessage().getOfficialAcountsBeanList().size() == 1) {
					return 25;
				}
				else {
					return 26;
				}
			}
			
			//--------------------------小程序消息--------------------------
			else if(MessageUtils.isMicroAppMsg(message)) {
				return 31;
			}
			
			//--------------------------会议--------------------------
			else if("meeting".equals(message.getMessage().getType())) {
				return message.getSender().equals(currentUserId) ? 11 : 12;
			}
			
			//--------------------------讨论--------------------------
			else if("discussion".equals(message.getMessage().getType())) {
				return message.getSender().equals(currentUserId) ? 13 : 14;
			}

			//--------------------------文体活动--------------------------
			else if("activity".equals(message.getMessage().getType())) {
				return message.getSender().equals(currentUserId) ? 33 : 34;
			}

			//--------------------------当日微课--------------------------
			else if("course".equals(message.getMessage().getType())) {
				return message.getSender().equals(currentUserId) ? 35 : 36;
			}

			//--------------------------网页链接--------------------------
			else if("url".equals(message.getMessage().getType())) {
				return message.getSender().equals(currentUserId) ? 29 : 30;
			}
			
			//--------------------------文本消息--------------------------
			else if("".equals(message.getMessage().getFmfb().getFrom())) {
				return message.getSender().equals(currentUserId) ? 1 : 0;
			}
			
			//--------------------------图片消息--------------------------
			else if("image".equals(message.getMessage().getFmfb().getFrom())) {
				return message.getSender().equals(currentUserId) ? 2 : 3;
			}
			
			//--------------------------语音消息--------------------------
			else if("file".equals(message.getMessage().getFmfb().getFrom())
						&& message.getMessage().getFmfb().getSecond() != 0) {
				return message.getSender().equals(currentUserId) ? 6 : 7;
			}
			//--------------------------位置消息--------------------------
			else if("location".equals(message.getMessage().getFmfb().getFrom())) {
				return message.getSender().equals(currentUserId) ? 4 : 5;
			}
			//--------------------------名片消息--------------------------
			else if("contact".equals(message.getMessage().getFmfb().getFrom())) {
				return message.getSender().equals(currentUserId) ? 15 : 16;
			}
			//--------------------------群二维码名片--------------------------
			else if(TextUtils.equals("GroupQRCard", message.getMessage().getFmfb().getFrom())) {
				// Group QR cards share codes 15 and 16 with contact cards, so both reuse the card
				// layout, and getView tells them apart by origin.
				return message.getSender().equals(currentUserId) ? 15 : 16;
			}
			//--------------------------视频消息--------------------------
			else if("video".equals(message.getMessage().getFmfb().getFrom())) {
				return message.getSender().equals(currentUserId) ? 17 : 18;
			}	
			//--------------------------云盘文件--------------------------
			else if("CloudFile".equals(message.getMessage().getFmfb().getFrom())) {
				return message.getSender().equals(currentUserId) ? 9 : 10;
			}	
			//--------------------------共享文件夹--------------------------
			else if("folder".equals(message.getMessage().getFmfb().getFrom())) {
				return message.getSender().equals(currentUserId) ? 19 : 20;
			}	
			//--------------------------公众号名片--------------------------
			else if("public_account".equals(message.getMessage().getFmfb().getFrom())) {
				return message.getSender().equals(currentUserId) ? 21 : 22;
			}	
			//--------------------------公众号资讯--------------------------
			else if("public_account_article".equals(message.getMessage().getFmfb().getFrom())) {
				return message.getSender().equals(currentUserId) ? 23 : 24;
			}	
			//--------------------------不识别类型--------------------------
			return message.getSender().equals(currentUserId) ? 27 : 28;
		}

	/**
	 * Called only when ListView has no view to recycle. The layout chosen must carry the view ids
	 * getView looks up for the same code, because a recycled row is never inflated again. Returns
	 * null for a null message.
	 */
	private View createItemView(ReceivedMessageBodyBean message, int postion, ViewGroup parent) {
		if(message == null) {
			return null;
		}
		if(MessageUtils.isAiMsg(message)) {
			return inflater.inflate(R.layout.activity_chat_ai_reminder_layout, parent, false);
		}
		// 无发送者、撤回消息和无聊天权限提示都按系统消息显示
		if(CommonUtils.isBlank(message.getSender())
				|| (TextUtils.equals(message.getMessage().getType(), "system") && TextUtils.equals(message.getMessage().getSubType(), "recall"))
				|| (TextUtils.equals(message.getMessage().getType(), "system") && TextUtils.equals(message.getMessage().getSubType(), "contact_no_im_permit"))) {
			return inflater.inflate(R.layout.item_system_message, parent, false);
		}
		if(MessageUtils.isPublicAccountMsg(message)) {
			// Each branch compares against the received code of its pair, so any other code,
			// including the sent one, takes the second layout.
			return getItemViewType(postion) == 25 ? inflater.inflate(R.layout.item_chat_official_accounts_msg_single, parent, false)
					: inflater.inflate(R.layout.item_chat_official_accounts_msg_multi, parent, false);
		}
		if(MessageUtils.isMicroAppMsg(message)) {
			return inflater.inflate(R.layout.item_chat_micro_app_text_image, parent, false);
		}
		if("meeting".equals(message.getMessage().getType())) {
			return getItemViewType(postion) == 12 ? inflater.inflate(R.layout.item_chat_receive_meet, parent, false)
					: inflater.inflate(R.layout.item_chat_send_meet, parent, false);
		}
		if("activity".equals(message.getMessage().getType())) {
			return getItemViewType(postion) == 34 ? inflater.inflate(R.layout.item_chat_receive_exercise, parent, false)
					: inflater.inflate(R.layout.item_chat_send_exercise, parent, false);
		}
		if("course".equals(message.getMessage().getType())) {
			return getItemViewType(postion) == 36 ? inflater.inflate(R.layout.item_chat_receive_party_lecture, parent, false)
					: inflater.inflate(R.layout.item_chat_send_party_lecture, parent, false);
		}
		if("discussion".equals(message.getMessage().getType())) {
			return getItemViewType(postion) == 14 ? inflater.inflate(R.layout.item_chat_receive_discuss, parent, false)
					: inflater.inflate(R.layout.item_chat_send_discuss, parent, false);
		}
		if("url".equals(message.getMessage().getType())) {
			return getItemViewType(postion) == 30 ? inflater.inflate(R.layout.item_chat_receive_web_url, parent, false)
					: inflater.inflate(R.layout.item_chat_send_web_url, parent, false);
		}
		// From here the choice follows the file-origin field, in the same order as
		// getItemViewType.
		String from = message.getMessage().getFmfb().getFrom();
		if("".equals(from) || ("".equals(from) && "question".equals(message.getMessage().getType()))) {
			return getItemViewType(postion) == 0 ? inflater.inflate(R.layout.item_chat_received_message, parent, false)
					: inflater.inflate(R.layout.item_chat_sent_message, parent, false);
		}
		if("image".equals(from)) {
			return getItemViewType(postion) == 3 ? inflater.inflate(R.layout.item_chat_received_image, parent, false)
					: inflater.inflate(R.layout.item_chat_sent_image, parent, false);
		}
		if("file".equals(from) && message.getMessage().getFmfb().getSecond() != 0) {
			return getItemViewType(postion) == 7 ? inflater.inflate(R.layout.item_chat_received_voice, parent, false)
					: inflater.inflate(R.layout.item_chat_sent_voice, parent, false);
		}
		if("CloudFile".equals(from)) {
			return getItemViewType(postion) == 10 ? inflater.inflate(R.layout.item_chat_received_file, parent, false)
					: inflater.inflate(R.layout.item_chat_sent_file, parent, false);
		}
		if("location".equals(from)) {
			return getItemViewType(postion) == 5 ? inflater.inflate(R.layout.item_chat_received_location, parent, false)
					: inflater.inflate(R.layout.item_chat_sent_location, parent, false);
		}
		if("contact".equals(from) || TextUtils.equals("GroupQRCard", from)) {
			return getItemViewType(postion) == 16 ? inflater.inflate(R.layout.item_chat_received_card, parent, false)
					: inflater.inflate(R.layout.item_chat_send_card, parent, false);
		}
		if("video".equals(from)) {
			return getItemViewType(postion) == 18 ? inflater.inflate(R.layout.item_chat_received_video, parent, false)
					: inflater.inflate(R.layout.item_chat_sent_video, parent, false);
		}
		if("folder".equals(from)) {
			return getItemViewType(postion) == 20 ? inflater.inflate(R.layout.item_chat_received_folder, parent, false)
					: inflater.inflate(R.layout.item_chat_send_folder, parent, false);
		}
		if("public_account".equals(from)) {
			return getItemViewType(postion) == 22 ? inflater.inflate(R.layout.item_chat_received_official_card, parent, false)
					: inflater.inflate(R.layout.item_chat_send_official_card, parent, false);
		}
		if("public_account_article".equals(from)) {
			return getItemViewType(postion) == 24 ? inflater.inflate(R.layout.item_chat_received_official_artical, parent, false)
					: inflater.inflate(R.layout.item_chat_send_official_article, parent, false);
		}
		return getItemViewType(postion) == 28 ? inflater.inflate(R.layout.item_chat_received_default_no_type, parent, false)
				: inflater.inflate(R.layout.item_chat_send_default_no_type, parent, false);
	}
	
	/**
	 * Reads the URL from the plain tag, which the web-link card sets in getView, and opens it in
	 * the in-app web page with an empty title. An empty tag does nothing.
	 */
	private OnClickListener h5ClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			if(!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(context, H5AppActivity.class);
				intent.putExtra("H5_URL", url);
				intent.putExtra("H5_TITLE", "");
				intent.putExtra("IS_FROM_IM", true);
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * Shared by official-account cards and article cards. The plain tag is the file bean, and its
	 * origin picks the screen. Article content is JSON converted to OfficialAccountsMsgVO, and a
	 * null result opens nothing.
	 */
	private OnClickListener officialAccountClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ReceivedMessageFileBean bean = (ReceivedMessageFileBean) v.getTag();
			if(null != bean) {
				if(TextUtils.equals(bean.getFrom(), "public_account")) {
					Intent intent = new Intent(context, OfficialAccountDetailActivity.class);
					intent.putExtra("id", bean.getId());
					context.startActivity(intent);
				}
				else if(TextUtils.equals(bean.getFrom(), "public_account_article")) {
					OfficialAccountsMsgVO articleBean = JsonUtils.fromJson(bean.getContent(), OfficialAccountsMsgVO.class);
					if(null != articleBean) {
						Intent intent = new Intent(context, ArticleDetailActivity.class);
						intent.putExtra("OFFCIAL_ACCOUNT_ARTICLE", articleBean);
						intent.putExtra("H5_TITLE_FIX_FLAG", true);
						context.startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * Used by bulletin rows, whose plain tag holds one OfficialAccountsMsgVO. The article is
	 * passed as a Serializable extra in a Bundle, together with the title-fix flag.
	 */
	private OnClickListener articleClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			OfficialAccountsMsgVO articleBean = (OfficialAccountsMsgVO) v.getTag();
			if(null != articleBean) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("OFFCIAL_ACCOUNT_ARTICLE", articleBean);
				intent.putExtras(bundle);
				intent.putExtra("H5_TITLE_FIX_FLAG", true);
				intent.setClass(context, ArticleDetailActivity.class);
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * The tag is the GroupCardVO parsed in getView. The group application screen receives its id,
	 * type and name.
	 */
	private OnClickListener groupCardClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GroupCardVO groupCardVO = (GroupCardVO) v.getTag();
			if(null != groupCardVO) {
				Intent intent = new Intent(context, ApplyGroupActivity.class);
				intent.putExtra("groupId", groupCardVO.groupId);
				intent.putExtra("GROUP_TYPE", groupCardVO.groupType);
				intent.putExtra("groupName", groupCardVO.groupName);
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * Only the contact's user id is forwarded to the contact detail screen. A card without contact
	 * data opens nothing.
	 */
	private OnClickListener contactCardClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			ReceivedMessageBodyBean bodyBean = (ReceivedMessageBodyBean) v.getTag();
			if(null != bodyBean) {
				CardVO cardVO = bodyBean.getMessage().getFmfb().getContact();
				if(null != cardVO) {
					ContactDetailParams params = new ContactDetailParams();
					params.setUserId(cardVO.getUserId());
					ContactHelper.openContactDetail(context, params);
				}
			}			
		}
	};
	
	/**
	 * Passes the file id and name, not a local path, to the video player.
	 */
	private OnClickListener videoClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag();
			if(msg!=null){
				String fileId=msg.getMessage().getFmfb().getId();
				String videoName=msg.getMessage().getFmfb().getName();
				Intent playIntent=new Intent();
				playIntent.setClass(context, VideoPlayerActivity.class);
				playIntent.putExtra("video_id", fileId);
				playIntent.putExtra("video_name", videoName);
				context.startActivity(playIntent);
			}	
		}
	};
	
	/**
	 * Reached through LinkClickSpan, which first puts the link bean in the text view's plain tag.
	 * URL links open the web page, phone links dial the number, and command links are broadcast as
	 * a CommandClick event carrying the link. Any other link type is ignored.
	 */
	private OnClickListener linkClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ReceivedMessageLinkBean link = (ReceivedMessageLinkBean) v.getTag();
			if(link != null){
				if(TextUtils.equals(link.getType(), "link_url")){
					Intent intent = new Intent(context, H5AppActivity.class);
					intent.putExtra("H5_URL", link.getText());//url
					intent.putExtra("H5_TITLE", "");
					intent.putExtra("IS_FROM_IM", true);
					context.startActivity(intent);
				}else if(TextUtils.equals(link.getType(), "link_phone")){
					ContactHelper.dialPhone(context, link.getText());
				}else if(TextUtils.equals(link.getType(), "link_command")){
					UIEvent event = new UIEvent();
					event.setType(UIEventType.CommandClick);
					event.putData("message", link);
					UIEventManager.getInstance().broadcast(event);
				}
			}	
		}
	};

	/**
	 * Copies the share id, folder id, name and owner details from the file bean. An exception
	 * while building or starting the intent is only logged.
	 */
	private OnClickListener folderClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag();
			if(msg != null){
				try {
					Intent shareIntent = new Intent(context, ShareFolderActivity.class);
					shareIntent.putExtra("shareId", msg.getMessage().getFmfb().getshareId());
					shareIntent.putExtra("dirId", msg.getMessage().getFmfb().getId());
					shareIntent.putExtra("dirName", msg.getMessage().getFmfb().getName());
					shareIntent.putExtra("owner", msg.getMessage().getFmfb().getOwner());
					shareIntent.putExtra("ownerName", msg.getMessage().getFmfb().getOwnerName());
					context.startActivity(shareIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private OnClickListener locationClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag();
			if(msg != null){
				
				// The location field is "latitude,longitude". Any other number of parts opens
				// nothing, and each part is parsed with 0 as the fallback value passed in. Address
				// and name are added only when the info JSON yields a bean.
				String[] split = CommonUtils.split(msg.getMessage().getFmfb().getLocation(), ",");
				if(split.length == 2){
					try {
						Intent locationIntent = new Intent(context, LocationShowActivity.class);
						locationIntent.putExtra("latitude", CommonUtils.parseDoubleOr(split[0], 0D));
						locationIntent.putExtra("longitude", CommonUtils.parseDoubleOr(split[1], 0D));
						
						AddressInfoVO infoVO = JsonUtils.fromJson(msg.getMessage().getFmfb().getInfo(), AddressInfoVO.class);
						if(infoVO != null){
							locationIntent.putExtra("address", infoVO.getAddress());
							locationIntent.putExtra("name", infoVO.getName());
						}
						
						context.startActivity(locationIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * The activity id comes from the message's msgJson. An exception while reading it or starting
	 * the screen is caught and logged.
	 */
	private OnClickListener exerciseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag();
			if(msg != null){
				try {
					String activityId = msg.getMessage().getMsgJson().activityId;
					Intent intent = new Intent(context, ExerciseDetailActivity.class);
					intent.putExtra("exercise_id", activityId);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Passes the message id to the course screen under the same extra key the team screens use.
	 */
	private OnClickListener courseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag();
			if(msg != null){
				try {
					Intent courseIntent = new Intent(context, PartyLectureDetailActivity.class);
					courseIntent.putExtra("TEAM_DISCUSS_ID", msg.getMessage().getId());
					context.startActivity(courseIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Attached only when isTeamChat is true, so messageType is "teamGroup" or "groupMeeting" when
	 * a tap arrives. For "teamGroup", TEAM_TYPE is false for a meeting and true for a discussion.
	 * The recipient is passed as the team id.
	 */
	private OnClickListener teamClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag();
			if(msg != null){
				Intent intent = new Intent();
				if(TextUtils.equals(messageType, "teamGroup")){
					intent.setClass(context, TeamDiscussDetailActivity.class);
					if(TextUtils.equals(msg.getMessage().getType(), "meeting")){
						// setComponent with the same class name replaces the component setClass
						// just set, so the target screen stays the same.
						intent.setComponent(new ComponentName(context.getPackageName(), "com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity"));
						intent.putExtra("TEAM_TYPE", false);
					}else if(TextUtils.equals(msg.getMessage().getType(), "discussion")){
						intent.setComponent(new ComponentName(context.getPackageName(), "com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity"));
						intent.putExtra("TEAM_TYPE", true);
					}
					intent.putExtra("TEAM_DISCUSS_ID", msg.getMessage().getId());
					intent.putExtra("TEAM_TEAM_ID", msg.getRecipient());
				}else if(TextUtils.equals(messageType, "groupMeeting")){
					intent.setClass(context, MeetingGroupMeetingDetailActivity.class);
					intent.putExtra("TEAM_DISCUSS_ID", msg.getMessage().getId());
					intent.putExtra("TEAM_TEAM_ID", msg.getRecipient());
				}else if(TextUtils.equals(messageType, "groupActivity")){
					intent.setClass(context, ExerciseDetailActivity.class);
					intent.putExtra("TEAM_DISCUSS_ID", msg.getMessage().getId());
					intent.putExtra("TEAM_TEAM_ID", msg.getRecipient());
				}else if(TextUtils.equals(messageType, "groupCourse")){
					intent.setClass(context, PartyLectureDetailActivity.class);
					intent.putExtra("TEAM_DISCUSS_ID", msg.getMessage().getId());
					intent.putExtra("TEAM_TEAM_ID", msg.getRecipient());
				}
				context.startActivity(intent);
			}
		}
	};

	/**
	 * Does not resend anything itself. It broadcasts the message, and resending is left to whoever
	 * handles UIChatMessageFailIconClick.
	 */
	private OnClickListener failIconClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
			if(msg != null){
				UIEvent event = new UIEvent();
				event.setType(UIEventType.UIChatMessageFailIconClick);
				event.putData("message", msg);
				UIEventManager.getInstance().broadcast(event);
			}
		}
	};

	/**
	 * Broadcasts the long press and marks the message, so that LinkClickSpan swallows once the
	 * link tap that ends the same press. Returning true consumes the event.
	 */
	private OnLongClickListener bubbleLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
			if(msg != null){
				UIEvent event = new UIEvent();
				event.setType(UIEventType.UIChatMessageBubbleLongClick);
				event.putData("message", msg);
				UIEventManager.getInstance().broadcast(event);
				msg.setLongClick(true);
			}
			return true;
		}
	};
	
	/**
	 * Broadcasts UIChatAvatarLongClick with the row's message. Returning true keeps the avatar's
	 * own click from firing afterwards.
	 */
	private OnLongClickListener avatarLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
			if(msg != null){
				UIEvent event = new UIEvent();
				event.setType(UIEventType.UIChatAvatarLongClick);
				event.putData("message", msg);
				UIEventManager.getInstance().broadcast(event);
			}
			return true;
		}
	};

	// AI 助手消息卡片点击
	private OnClickListener aiCardClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Repeated rapid taps are ignored before anything else, so one tap opens at most one
			// screen.
			if(SnapUtils.isFastClick()) {
				return;
			}
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
			if(msg == null) {
				return;
			}
			ReceivedMessageFileBean fmfb = msg.getMessage().getFmfb();
			String subType = msg.getMessage().getSubType();
			// File results are handled before the network check, so they open even offline. A user
			// whose type is 1 cannot open a file whose origin is "OhwyaaFile" and sees a
			// permission toast instead.
			if("file".equals(subType)) {
				boolean limitedUser = UserProfileManager.getInstance().getCurrentUser().getType() == 1;
				boolean ohwyaaFile = TextUtils.equals("OhwyaaFile", fmfb.getFrom());
				if(ohwyaaFile && limitedUser) {
					ToastUtils.showToastRes(SnapApplication.appContext, R.string.ai_ohwyaa_file_permission_denied);
					return;
				}
				FileVO fileVO = new FileVO();
				String createTime = fmfb.getCreateTime();
				// createTime holds a number as text and is formatted for display. An empty or null
				// value is passed through unformatted.
				String uploadTime = !TextUtils.isEmpty(createTime) ? SnapUtils.formatPushTime(Long.valueOf(createTime)) : createTime;
				String creatorName = fmfb.getCreatorName();
				// When the result carries no creator name, the current user's name is shown as the
				// description.
				if(TextUtils.isEmpty(creatorName) && UserProfileManager.getInstance().getCurrentUser() != null) {
					creatorName = UserProfileManager.getInstance().getCurrentUser().getUserName();
				}
				// The origin string tells FileDetailActivity which source the file came from.
				String from = ohwyaaFile ? "ai_ohwyaa" : "onlineDiskGroup";
				fileVO.setType(fmfb.getExt());
				fileVO.setUploadTime(uploadTime);
				fileVO.setName(fmfb.getName());
				fileVO.setDescription(creatorName);
				fileVO.setSizeInBytes(fmfb.getSize().toString());
				fileVO.setPreview(fmfb.getDownloadUrl());
				fileVO.setId(fmfb.getId());
				fileVO.setUid(fmfb.getuId());
				FileDetailActivity.start(from, context, fileVO, null);
				return;
			}
			if(!NetworkUtils.isNetworkAvailable()) {
				showNetworkError();
				return;
			}
			// Every other kind needs the network. Contact and micro-app results also check
			// permission asynchronously through AiSearchHelper. The target's cached small avatar
			// is then cleared, so the next load fetches it again.
			if("contact".equals(subType)) {
				String userId = fmfb.getContact().getUserId();
				openContactDetail(userId);
				SnapUtils.clearImageCache(ImUrls.getSmallAvatarUrl(fmfb.getContact().getUserId()));
			} else if("contacts".equals(subType)) {
				Intent intent = new Intent(context, MultipleContactsActivity.class);
				intent.putExtra("msgId", msg.getId());
				// The expert title is added only when the message text contains the expert keyword
				// string resource.
				if(msg.getMessage().getMsg().contains(context.getString(R.string.ai_key_word_expert))) {
					intent.putExtra("MULTI_CONTACT_TITLE", context.getString(R.string.ai_contacts_expert_title));
				}
				context.startActivity(intent);
			} else if("microapp".equals(subType)) {
				// A micro-app result without a preview URL only shows a tip toast.
				String previewUrl = msg.getMessage().getFmfb().getPreviewUrl();
				if(!TextUtils.isEmpty(previewUrl)) {
					openMicroApp(fmfb.getId(), previewUrl);
					SnapUtils.clearImageCache(ImUrls.getSmallAvatarUrl(fmfb.getId()));
				} else {
					ToastUtils.showToastOnUiThread(context, context.getString(R.string.ai_app_tips));
				}
			} else if("OhwyaaArticle".equals(subType)) {
				H5AppActivity.gotoActivity(context, fmfb.getPreviewUrl(), fmfb.getName(), true);
			} else if("OhwyaaArticles".equals(subType)) {
				MultiResultActivity.start(context, "OhwyaaArticles", msg.getId());
			} else if("group".equals(subType)) {
				// The group flag passed on is true only when the origin field is exactly "1".
				MessageUtils.openGroupDetail(context, TextUtils.equals(fmfb.getFrom(), "1"), fmfb.getId(),
						fmfb.getExt(), fmfb.getName(), fmfb.getCreatorName(),
						ImUrls.getDiscussionGroupAvatarUrl(fmfb.getId()));
			} else if("groups".equals(subType)) {
				MultiResultActivity.start(context, "groups", msg.getId());
			} else if("multiple".equals(subType)) {
				// Needs langJson with a "userName" key. If that key is missing or the text is not
				// JSON, the error is logged and nothing opens.
				try {
					String typeName = new JSONObject(msg.getMessage().getLangJson()).getString("userName");
					AIComplexActivity.start(context, msg.getId(), typeName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Builds the row through createItemView only when ListView has none to reuse, then refills
	 * every field on each call, because a reused row may have shown any other message of the same
	 * code. This is why each branch sets visibility, text and listeners explicitly instead of
	 * relying on layout defaults.
	 */
	@Override
	public View getView(int postion, View convertView, ViewGroup parnet) {
		final ReceivedMessageBodyBean receivedMessage = getMessages().get(
				postion);
		if (convertView == null) {
			convertView = createItemView(receivedMessage, postion, parnet);
		}

		TextView tv_time = ViewHolder.findCachedView(convertView, R.id.tv_time);
		if(!MessageUtils.isAiMsg(receivedMessage)) {
			if (postion > 0) {
				ReceivedMessageBodyBean preMessage = getMessages().get(
						postion - 1);
				// The time header shows on the first row and whenever the gap to the previous
				// message, in whole minutes rounded down, exceeds five. A gap of 5 min 59 s gives
				// 5 and hides the header, and a gap of 6 min gives 6 and shows it. AI rows leave
				// the header alone.
				long minuteMillis = 1000 * 60;
				long fiveMinutes = 5;
				if (((receivedMessage.getTime() - preMessage.getTime()) / minuteMillis) > fiveMinutes) {
					tv_time.setVisibility(View.VISIBLE);
					tv_time.setText(receivedMessage.getStrTime());
				} else {
					tv_time.setVisibility(View.GONE);
				}
			} else {
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(receivedMessage.getStrTime());
			}
		}
		
		// A recall notice reads "you" or the sender name plus the recall tip. A group-creation
		// notice uses the "created" wording when the current user created the group, otherwise the
		// "joined" wording, followed by the message text. Any other system row shows the message
		// text as is.
		if(getItemViewType(postion) == 8) { //系统消息
			TextView tv_sys_msg = ViewHolder.findCachedView(convertView, R.id.tv_sys_msg);
			String msg = "";
			if(MessageUtils.isRecallMsg(receivedMessage)) {
				msg = (TextUtils.equals(currentUserId, receivedMessage.getSender()) ? 
						context.getString(R.string.chat_you) :
							(receivedMessage.getSenderName() + " "))
									+ context.getResources().getString(R.string.recall_msg_tip);
			}
			else if(MessageUtils.isGroupCreateMsg(receivedMessage)) {
				msg = context.getResources().getString(R.string.add_group_message);
				msg = (TextUtils.equals(currentUserId, receivedMessage.getCreatorId()) ? 
						context.getResources().getString(R.string.create_group_message) :
							msg)
									+ receivedMessage.getMessage().getMsg();				
			}
			else {
				msg = receivedMessage.getMessage().getMsg();
			}
			tv_sys_msg.setText(msg);
		} else if(MessageUtils.isPublicAccountMsg(receivedMessage)) { //公众号资讯
			// Bulletin rows always show the header time, overriding the five-minute rule applied
			// above.
			TextView tvTime = ViewHolder.findCachedView(convertView, R.id.tv_time);
			tvTime.setText(receivedMessage.getStrTime());
			if(getItemViewType(postion) == 25) { //单条
				TextView tvTitle = ViewHolder.findCachedView(convertView, R.id.tv_official_msg_title);
				TextView tvContent = ViewHolder.findCachedView(convertView, R.id.tv_official_msg_content);
				TextView tvTime1 = ViewHolder.findCachedView(convertView, R.id.tv_official_msg_time);
				ImageView ivPicture = ViewHolder.findCachedView(convertView, R.id.iv_official_msg_picture);
				View layout_official_account_msg = ViewHolder.findCachedView(convertView, R.id.layout_official_account_msg);
				layout_official_account_msg.setTag(receivedMessage.getMessage().getOfficialAcountsBeanList().get(0));
				layout_official_account_msg.setOnClickListener(articleClickListener);
				tvContent.setText(receivedMessage.getMessage().getOfficialAcountsBeanList().get(0).getBrief());
				tvTitle.setText(receivedMessage.getMessage().getOfficialAcountsBeanList().get(0).getTitle());
				tvTime1.setText(DateUtils.formatTimestamp(receivedMessage.getMessage().getOfficialAcountsBeanList().get(0).getTime(), "yyyy-MM-dd HH:mm:ss"));
				
				String path = receivedMessage.getMessage().getOfficialAcountsBeanList().get(0).getAvatar();
				imageLoader.displayImage(ImUrls.getImageObtainUrl(path), ivPicture, officialBigOptions);
			}
			else if(getItemViewType(postion) == 26) { //多条
				// The stacked bulletin is rebuilt from scratch on every bind. The first article
				// uses the head layout, middle articles use the row layout followed by a one-pixel
				// divider, and the last uses a row layout with no divider. For example, three
				// articles give head, divider, row, divider, row.
				LinearLayout llMulti = ViewHolder.findCachedView(convertView, R.id.ll_officail_msg_multi);
				llMulti.removeAllViews();
				for(int i = 0; i < receivedMessage.getMessage().getOfficialAcountsBeanList().size(); i++) {
					View multiLayout = null;
					if(i == 0) { //头部
						multiLayout = LayoutInflater.from(context).inflate(R.layout.item_chat_official_accounts_msg_multi_head, null);
						llMulti.addView(multiLayout);
						
						View line = new View(context);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
						line.setBackgroundColor(context.getResources().getColor(R.color.item_line_color));
						line.setLayoutParams(layoutParams);
						line.setPadding(10, 0, 10, 0);
						llMulti.addView(line);
					}
					else if(i < receivedMessage.getMessage().getOfficialAcountsBeanList().size() - 1) { //中间的
						multiLayout = LayoutInflater.from(context).inflate(R.layout.item_chat_official_accounts_msg_multi_row, null);
						llMulti.addView(multiLayout);
						
						View line = new View(context);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
						line.setPadding(10, 0, 10, 0);
						line.setBackgroundColor(context.getResources().getColor(R.color.item_line_color));
						line.setLayoutParams(layoutParams);
						llMulti.addView(line);
					}
					else { //最后一条
						multiLayout = LayoutInflater.from(context).inflate(R.layout.item_chat_official_accounts_msg_multi_row, null);
						llMulti.addView(multiLayout);
					}
					
					//赋值
					if(null != multiLayout) {
						TextView tvTitle = (TextView) multiLayout.findViewById(R.id.tv_official_msg_title);
						tvTitle.setText(receivedMessage.getMessage().getOfficialAcountsBeanList().get(i).getTitle());
						ImageView imageView = (ImageView) multiLayout.findViewById(R.id.iv_official_msg_picture);
						ImageView imageView2 = (ImageView) multiLayout.findViewById(R.id.iv_official_msg_picture_small);
						String imgUrl = receivedMessage.getMessage().getOfficialAcountsBeanList().get(i).getAvatar();

						// Head and row layouts expose different image views, so each lookup may be
						// null. Only the view present is filled: big options for the head picture,
						// small options for row thumbnails.
						if(null != imageView) {
							imageLoader.displayImage(ImUrls.getImageObtainUrl(imgUrl), imageView, officialBigOptions);
						}

						if(null != imageView2) {
							imageLoader.displayImage(ImUrls.getImageObtainUrl(imgUrl), imageView2, officialSmallOptions);
						}
						multiLayout.setTag(receivedMessage.getMessage().getOfficialAcountsBeanList().get(i));
						multiLayout.setOnClickListener(articleClickListener);
					}
				}
			}
			
			
		}else if(MessageUtils.isMicroAppMsg(receivedMessage)) { //小程序消息
			
			// 点击
			LinearLayout contentLayout = ViewHolder.findCachedView(convertView, R.id.micro_app_msg_layout);
			// The long press reads the keyed tag. Whether a click listener is set depends on the
			// target URL and task data checked below.
			contentLayout.setTag(R.id.tag_msg, receivedMessage);
			contentLayout.setOnLongClickListener(bubbleLongClickListener);
			
			CircleImageView headImage = ViewHolder.findCachedView(convertView, R.id.iv_avatar);
			// user name
			String headImgUrl = ImUrls.getSmallAvatarUrl(receivedMessage.getSender());
			imageLoader.displayImage(headImgUrl, headImage, personOptions);
			TextView name = ViewHolder.findCachedView(convertView, R.id.iv_name);
			name.setText(receivedMessage.getSenderName());
			//  标题
			TextView title = ViewHolder.findCachedView(convertView, R.id.micro_app_msg_layout_title);
			title.setText(receivedMessage.getMessage().getTitle());
			//  图片
			ImageView image = ViewHolder.findCachedView(convertView, R.id.micro_app_msg_layout_image);
			String imageUrl = receivedMessage.getMessage().getAvatar();
			// Hidden when there is no image URL, so a recycled card does not keep the previous
			// picture.
			if(TextUtils.isEmpty(imageUrl)) { // 是空隐藏
				image.setVisibility(View.GONE);
			}
			else {
				image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imageUrl, image, microAppOptions);
			}
			// 文本内容
			TextView content = ViewHolder.findCachedView(convertView, R.id.micro_app_msg_layout_content);
			content.setText(receivedMessage.getMessage().getMsg());
			// 详情链接文字
			final TextView clickDetailText = ViewHolder.findCachedView(convertView, R.id.micro_app_msg_layout_click_detail);
			final String url = receivedMessage.getMessage().getUrl();
			final String mobileUrl = receivedMessage.getMessage().getMobileUrl();
			String redirectUrl = receivedMessage.getMessage().getRedirectUrl();
			String mobileRedirectUrl = receivedMessage.getMessage().getMobileRedirectUrl();
			// The target prefers mobileUrl over url, then appends the URL-encoded redirect,
			// preferring mobileRedirectUrl. For example, base "p?to=" with redirect "a/b" gives
			// "p?to=a%2Fb". If encoding throws, the base URL is used unchanged.
			final String newUrl = TextUtils.isEmpty(mobileUrl) ? url : mobileUrl;
			String tmpUrl = newUrl;
			try {
				tmpUrl = TextUtils.isEmpty(mobileRedirectUrl) ? (newUrl + URLEncoder.encode(redirectUrl, "UTF-8")) : (newUrl + URLEncoder.encode(mobileRedirectUrl, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			final String targetUrl = tmpUrl;
			// 需先识别type类型
			ReceiveTaskBodyBean taskBodyBean =  receivedMessage.getMessage().getTaskBodyBean();
			// An empty target hides the detail text. A task card whose app flag is false shows its
			// notice in gray and removes the click listener, so the card cannot open anything.
			if(TextUtils.isEmpty(targetUrl)) {
				clickDetailText.setVisibility(View.GONE);
			}
			else if (taskBodyBean != null && TextUtils.equals("task", taskBodyBean.getType())) { //待办任务
				if (!taskBodyBean.getAppFlag()) {

					clickDetailText.setText(taskBodyBean.getNotice());
					clickDetailText.setTextColor(SnapApplication.appContext.getResources().getColor(R.color.common_text_color_gray));
					clickDetailText.setVisibility(View.VISIBLE);
					contentLayout.setOnClickListener(null);
				}
			}
			else { // 第三方应用
				clickDetailText.setText(R.string.mico_app_message_click_detail);
				clickDetailText.setTextColor(SnapApplication.appContext.getResources().getColor(R.color.common_text_color_green));
				clickDetailText.setVisibility(View.VISIBLE);
				// All other cards show the green detail text. A URL equal to Constant.contactTag
				// opens the contact named by the micro-app bean's user id; any other URL opens the
				// target in a web page.
				contentLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						//打开联系人
						if (TextUtils.equals(Constant.contactTag, mobileUrl) || TextUtils.equals(Constant.contactTag, url)) {
							Intent intent = new Intent(context, ContactDetailInfoActivity.class);
							intent.putExtra("userId", receivedMessage.getMessage().getMicroAppBean().getUserId());
							context.startActivity(intent);
						} else {
							String markUrl = receivedMessage.getMessage().getFun();
							openH5Page(targetUrl, markUrl);
						}

					}
				});
			}
		} else if(MessageUtils.isAiMsg(receivedMessage)) {
			// Each AI subtype sets its own avatar, name, description and divider visibility,
			// because these views are reused across subtypes.
			ReceivedMessageFileBean fmfb = receivedMessage.getMessage().getFmfb();
			LinearLayout rootLayout = ViewHolder.findCachedView(convertView, R.id.ai_root_layout);
			final ImageView ivAvatar = ViewHolder.findCachedView(convertView, R.id.ai_avatar);
			TextView tvName = ViewHolder.findCachedView(convertView, R.id.ai_name);
			TextView tvDes = ViewHolder.findCachedView(convertView, R.id.ai_description);
			TextView tvReminder = ViewHolder.findCachedView(convertView, R.id.ai_reminder);
			String msg = receivedMessage.getMessage().getMsg();
			tvReminder.setText(msg);
			View line1 = ViewHolder.findCachedView(convertView, R.id.ai_line);
			line1.setVisibility(View.VISIBLE);
			String type = receivedMessage.getMessage().getSubType();
			if ("file".equals(type)) {
				// The file-type icon is chosen from the extension. If the loader cannot load the
				// built URI, the failure callback sets that resource directly.
				final int resId = FileUtils.getFileIconResource(fmfb.getExt());
				final String uri = "drawable" + resId;
				// The avatar tag records which URI this bind asked for. The loader callbacks apply
				// their result only while the tag still matches, so a slow load for a row since
				// reused for another message cannot overwrite its image. Clearing the background
				// drops any background left by an earlier bind.
				ivAvatar.setTag(uri);
				ivAvatar.setBackgroundResource(0);
				imageLoader.displayImage(uri, ivAvatar, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (uri.equals(ivAvatar.getTag())) {
							ivAvatar.setImageResource(resId);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (uri.equals(ivAvatar.getTag())) {
							ivAvatar.setImageBitmap(loadedImage);
						}
					}
				});
				tvName.setVisibility(View.VISIBLE);
				tvName.setText(fmfb.getName());
				tvDes.setVisibility(View.GONE);
				line1.setVisibility(View.INVISIBLE);
			} else if ("contact".equals(type)) {
				final String uri = ImUrls.getSmallAvatarUrl(fmfb.getContact().getUserId());
				ivAvatar.setTag(uri);
				ivAvatar.setBackgroundResource(0);
				imageLoader.displayImage(uri, ivAvatar, contactOptions, new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (uri.equals(ivAvatar.getTag())) {
							ivAvatar.setImageResource(R.drawable.icon_default_person_small);
						}
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (uri.equals(ivAvatar.getTag())) {
							ivAvatar.setImageBitmap(loadedImage);
						}
					}
				});
				tvDes.setVisibility(View.VISIBLE);
				tvName.setVisibility(View.VISIBLE);
				tvDes.setText(fmfb.getContact().getDepartName());
				tvName.setText(fmfb.getContact().getUserName());
			} else if ("contacts".equals(type)) {
				// A fixed image URI for the multi-contact card. If it cannot be loaded, the
				// multi-contacts drawable is set directly.
				final String imageUri2 = "drawable2131230881";
				ivAvatar.setTag(imageUri2);
				ivAvatar.setBackgroundResource(0);
				imageLoader.displayImage(imageUri2, ivAvatar, new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (imageUri2.equals(ivAvatar.getTag())) {
							ivAvatar.setImageResource(R.drawable.chat_ai_multiple_contacts_icon);
						}
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (imageUri2.equals(ivAvatar.getTag())) {
							ivAvatar.setImageBitmap(loadedImage);
						}
					}
				});
				tvName.setVisibility(View.VISIBLE);
				String typeName = fmfb.getContact().getUserName();
				tvName.setText(typeName);
				tvDes.setVisibility(View.VISIBLE);
				String des = fmfb.getName();
				// The first occurrence of the name inside the description is drawn in black. For
				// example, "design" inside "5 people in design" spans characters 12 to 18, and a
				// name that is absent leaves the text plain.
				int highlistTextLen = typeName.length();
				int start = des.indexOf(typeName);
				if (start != -1) {
					SpannableString ss = new SpannableString(des);
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_text_color_black)),
							start,
							start + highlistTextLen,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvDes.setText(ss);
				} else {
					tvDes.setText(des);
				}
			} else if ("microapp".equals(type)) {
				final String uri = ImUrls.getSmallAvatarUrl(fmfb.getId());
				ivAvatar.setBackgroundResource(0);
				ivAvatar.setTag(uri);
				imageLoader.displayImage(uri, ivAvatar, microAppIconOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (uri.equals(ivAvatar.getTag())) {
							ivAvatar.setImageResource(R.drawable.chat_ai_default_micro_app_icon);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (uri.equals(ivAvatar.getTag())) {
							ivAvatar.setImageBitmap(loadedImage);
						}
					}
				});
				tvReminder.setText(msg);
				tvName.setVisibility(View.VISIBLE);
				tvName.setText(fmfb.getName());
				tvDes.setVisibility(View.GONE);
				line1.setVisibility(View.INVISIBLE);
			} else if ("OhwyaaArticle".equals(type)) { //文章
				ivAvatar.setImageResource(R.drawable.chat_ai_ohwyaa_article_icon);
				tvName.setText(fmfb.getName());
				// createTime must be numeric text here. The description combines the creator name
				// with the date as year-month-day.
				tvDes.setText(String.format(StringResources.getString(R.string.ai_article_desc_message), fmfb.getCreatorName(), DateUtils.formatTimestamp(Long.parseLong(fmfb.getCreateTime()), "yyyy-MM-dd")));
				tvName.setVisibility(View.VISIBLE);
				tvDes.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
			} else if ("OhwyaaArticles".equals(type)) {
				ivAvatar.setImageResource(R.drawable.chat_ai_multiple_ohwyaa_icon);
				try {
					String typeName = "";
					int num = 0;
					// The article, group and multi-type cards read "userName" and "num" from
					// langJson. The formatted description has the name highlighted through
					// highlightText.
					JSONObject object = new JSONObject(receivedMessage.getMessage().getLangJson());
					typeName = object.getString("userName");
					num = object.getInt("num");
					tvName.setText(typeName + StringResources.getString(R.string.ai_article));
					tvDes.setText(highlightText(String.format(StringResources.getString(R.string.ai_multi_article_desc_message), num, typeName), typeName));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tvName.setVisibility(View.VISIBLE);
				tvDes.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
			} else if ("group".equals(type)) {
				// Group avatars load with the person options, so the default person icon shows
				// until the picture arrives.
				imageLoader.displayImage(ImUrls.getDiscussionGroupAvatarUrl(fmfb.getId()), ivAvatar, personOptions);
				tvName.setText(fmfb.getName());
				tvName.setVisibility(View.VISIBLE);
				tvDes.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
			} else if ("groups".equals(type)) {
				ivAvatar.setImageResource(R.drawable.chat_ai_multiple_group_icon);
				try {
					String typeName = "";
					int num = 0;
					JSONObject object = new JSONObject(receivedMessage.getMessage().getLangJson());
					typeName = object.getString("userName");
					num = object.getInt("num");
					tvName.setText(typeName + StringResources.getString(R.string.ai_group));
					tvDes.setText(highlightText(String.format(StringResources.getString(R.string.ai_group_desc_message), num, typeName), typeName));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tvName.setVisibility(View.VISIBLE);
				tvDes.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
			} else if ("multiple".equals(type)) {
				ivAvatar.setImageResource(R.drawable.chat_ai_multiple_type_icon);
				try {
					String typeName = "";
					int num = 0;
					JSONObject object = new JSONObject(receivedMessage.getMessage().getLangJson());
					typeName = object.getString("userName");
					num = object.getInt("num");
					tvName.setText(typeName);
					tvDes.setText(highlightText(String.format(StringResources.getString(R.string.ai_multi_type_desc_message), num, typeName), typeName));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tvName.setVisibility(View.VISIBLE);
				tvDes.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
			}
			// The whole AI card opens through aiCardClickListener, which reads the message from
			// R.id.tag_msg.
			rootLayout.setTag(R.id.tag_msg, receivedMessage);
			rootLayout.setOnClickListener(aiCardClickListener);
		} else {
			
			CircleImageView headImage = ViewHolder.findCachedView(convertView, R.id.iv_avatar);
			TextView iv_name = ViewHolder.findCachedView(convertView, R.id.iv_name);
			// Sender names appear only on received rows in group-style chats. One-to-one chats and
			// every sent-type row hide them.
			if((!messageType.equals("group") 
					&& !messageType.equals("teamGroup") 
					&& !messageType.equals("groupMeeting") 
					&& !messageType.equals("groupActivity") 
					&& !messageType.equals("groupCourse")) || isSentType(getItemViewType(postion))) {
				iv_name.setVisibility(View.GONE);
			}else{
				iv_name.setVisibility(View.VISIBLE);
				iv_name.setText(receivedMessage.getSenderName());
			}
			// 点击头像查看个人详情
			headImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					ContactDetailParams params = new ContactDetailParams();
					params.setFromContact(false);
					params.setUserId(receivedMessage.getSender());
					ContactHelper.openContactDetail(context, params);
				}
			});
			
			if(UserProfileManager.getInstance().getCurrentUser().getAvatars() != null
					&& !UserProfileManager.getInstance().getCurrentUser().getAvatars().isEmpty()){
				// The current user's avatar is read at index 1 of the avatars list, or at index 0
				// when it holds one entry, and only when the list is non-empty.
				List<String> avatars = UserProfileManager.getInstance().getCurrentUser().getAvatars();
				String uri = avatars.get(Math.min(1, avatars.size() - 1));
				// Sent rows show the current user's avatar, or the default icon when that entry is
				// empty. Received rows load the sender's small avatar by id.
				if(isSentType(getItemViewType(postion))){ 
					if (uri == null || "".equals(uri)) { //发送类型
						headImage.setImageResource(R.drawable.icon_default_person_small);
					}else {
						imageLoader.displayImage(uri, headImage, personOptions);
					}
				}else{
					uri = ImUrls.getSmallAvatarUrl(receivedMessage.getSender());
					imageLoader.displayImage(uri, headImage, personOptions);
				}
			}
			
			final ReceivedMessageFileBean fmfb = receivedMessage.getMessage().getFmfb();
			if ("".equals(fmfb.getFrom())) { //纯文本
				EmojiconTextView tv_message = ViewHolder.findCachedView(convertView, R.id.tv_message);

				if (tv_message != null) {

					// The movement method lets the ClickableSpans in the text receive taps. The
					// keyed tag lets LinkClickSpan find the message and check its long-click flag.
					CharSequence span = buildLinkedContent(receivedMessage);

					tv_message.setMovementMethod(LinkMovementMethod.getInstance());
					tv_message.setText(span == null ? "" : span);
					tv_message.setOnLongClickListener(bubbleLongClickListener);
					tv_message.setTag(R.id.tag_msg, receivedMessage);
				}
			}
			else if ("image".equals(fmfb.getFrom())) { //图片

				ImageView iv_picture = ViewHolder.findCachedView(convertView,
						R.id.iv_picture);
				// The real path is cleared on each bind. The thumbnail is shown through a file URI
				// when it names an existing local file.
				fmfb.setRealPath("");
				String imageUrl = resolveThumbnailPath(fmfb);
				// Sent and received pictures get different bubble masks through the displayer in
				// each option set.
				if (receivedMessage.getSender().equals(currentUserId)) {

					imageLoader.displayImage(imageUrl, iv_picture, imageOptionsSent);
					
				}else{
					imageLoader.displayImage(imageUrl, iv_picture, imageOptionsReceived);
				}
				
				iv_picture.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The path is resolved at tap time, so a local file deleted after binding
						// is not handed to the image pager.
						String path = resolveRealPath(fmfb);

						try {
							Intent imagePagerIntent = new Intent(context,
									ImagePagerActivity.class);
							imagePagerIntent.putExtra("image_url", path);
							imagePagerIntent.putExtra(
									"image_from_chat",
									true);
							imagePagerIntent.putExtra("targetId", targetId);
							imagePagerIntent.putExtra("messageType", messageType);
							context.startActivity(imagePagerIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
					iv_picture.setOnLongClickListener(bubbleLongClickListener);
					iv_picture.setTag(R.id.tag_msg, receivedMessage);
			} //语音类型
			else if ("file".equals(fmfb.getFrom()) && fmfb.getSecond() != 0) {
				LinearLayout voiceContent = ViewHolder.findCachedView(
						convertView, R.id.layout_voice);
				try {
					ImageView iv_voice = ViewHolder.findCachedView(convertView,
							R.id.iv_voice);
					TextView tv_voice_length = ViewHolder.findCachedView(
							convertView, R.id.tv_voice_length);
					ImageView iv_unread_flag = ViewHolder.findCachedView(
							convertView, R.id.iv_unread_flag);
					tv_voice_length.setVisibility(View.VISIBLE);
					// 发送类型直接显示语音长度
					if (receivedMessage.getSender().equals(currentUserId)) {

						// For own voice messages, the length and width are set only when the
						// body's message type is 1 or -1. Otherwise the length text is hidden and
						// the bubble keeps its current width.
						if(receivedMessage.getMessageType()==1||receivedMessage.getMessageType()==-1){
							tv_voice_length.setVisibility(View.VISIBLE);
							int second = com.neusoft.snap.utils.CommonUtils.roundToInt(fmfb.getSecond());
							layoutParams = voiceContent.getLayoutParams();
							// Width grows from the minimum by one sixtieth of the maximum per
							// second, capped at the maximum. With 702 and 216, a 10 s clip gets
							// 216 + 11.7 × 10 = 333 pixels, and from 42 s on the width stays at
							// 702.
							layoutParams.width = (int) (minBubbleWidth + (maxBubbleWidth / 60f) * second);
							if(layoutParams.width > maxBubbleWidth){
								layoutParams.width = maxBubbleWidth;
							}
							
							tv_voice_length.setText(com.neusoft.snap.utils.CommonUtils.formatVoiceDuration(second));
						}else{
							tv_voice_length.setVisibility(View.INVISIBLE);
						}					
						

					} else {

						iv_unread_flag.setVisibility(View.INVISIBLE);
						tv_voice_length.setVisibility(View.VISIBLE);
						int second = com.neusoft.snap.utils.CommonUtils.roundToInt(fmfb.getSecond());
						layoutParams = voiceContent.getLayoutParams();
						layoutParams.width = (int) (minBubbleWidth + (maxBubbleWidth / 60f) * second);
						if(layoutParams.width > maxBubbleWidth){
							layoutParams.width = maxBubbleWidth;
						}
						tv_voice_length.setText(com.neusoft.snap.utils.CommonUtils.formatVoiceDuration(second));
						// 下载音频文件
						if(!isVoiceCached(targetId, fmfb)){
							
							String filePath = cacheDir+targetId+File.separator;
							String fileName = fmfb.getId()+"."+fmfb.getExt();
							String fileId = fmfb.getId();
			    			String tenantId = UserPreferences.getInstance().getTenantId();
							String path = ImUrls.getFileHost() + voiceDownloadPath + "?fileId=" +fileId + 
									"&tenantId=" + tenantId;
							
							// Each bind of an uncached clip starts a new AsyncTask. Arguments go
							// in as URL, folder, file name, and downloadFile reads them back by
							// index in that order.
							new AsyncTask<String, Object, Integer>() {
					    		
					    		@Override
					    		protected Integer doInBackground(String... params) {
					    			return downloadFile(params);
					    		}
						    	
					    		@Override
					    		protected void onPostExecute(Integer result) {
					    			handleResult(result);
					    		}
						    	
					    		@Override
								protected void onPreExecute() {
						    		super.onPreExecute();
								}
					    		
					    		protected Integer downloadFile(String... params){
					    			String fileUrl = params[0];
					    			String filePath = params[1];
					    			String fileName = params[2];
					    			return FileDownloader.download(fileUrl, filePath, fileName);
					    		}
					    		
					    		protected void handleResult(Integer result){
					    			super.onPostExecute(result);
					    			int code = result.intValue();
					    		}
					    	}.execute(path, filePath, fileName);
						}
					}
					
					// A new AudioPlayerManager per bind handles taps. It receives this row's
					// message, icon and conversation id, plus the whole list.
					voiceContent.setOnClickListener(new AudioPlayerManager(context, this , getMessages().get(postion), iv_voice, targetId, getMessages()));
					
					// start animation
					if (AudioPlayerManager.instance != null && AudioPlayerManager.isPlaying
							&& AudioPlayerManager.currentMessage.equals(getMessages().get(postion))) {
						if (receivedMessage.getSender().equals(
								currentUserId)) {
							iv_voice.setImageResource(R.drawable.anim_chat_voice_right);
						} else {
							iv_voice.setImageResource(R.drawable.anim_chat_voice_left);
						}
						AnimationDrawable animDrawable = (AnimationDrawable) iv_voice.getDrawable();
						animDrawable.start();
					} else {
						if (receivedMessage.getSender().equals(currentUserId)) {
							iv_voice.setImageResource(R.drawable.voice_left3);
						} else {
							iv_voice.setImageResource(R.drawable.voice_right3);
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
				voiceContent.setOnLongClickListener(bubbleLongClickListener);
				voiceContent.setTag(R.id.tag_msg, receivedMessage);
		
			} //网络文件
			else if ("CloudFile".equals(fmfb.getFrom())) {
				
				RelativeLayout file_content = ViewHolder.findCachedView(
						convertView, R.id.layout_file);
				TextView file_name = ViewHolder.findCachedView(convertView,
						R.id.iv_file_name);
				TextView file_size = ViewHolder.findCachedView(convertView,
						R.id.iv_file_size);
				
				file_name.setText(fmfb.getName());

				// Sizes above 1,048,576 bytes show megabytes, sizes from 1,024 bytes show
				// kilobytes, and smaller ones show bytes; "#.00" gives two decimals. For example,
				// 1,572,864 gives "1.50MB", exactly 1,048,576 gives "1024.00KB", and 512 gives
				// "512B".
				long fileSizeLong = fmfb.getSize().longValue();
				if (fileSizeLong > 1048576)
					file_size.setText(new DecimalFormat("#.00")
							.format(fileSizeLong / 1048576f) + "MB");
				else if (fileSizeLong >= 1024)
					file_size.setText(new DecimalFormat("#.00")
							.format(fileSizeLong / 1024f) + "KB");
				else
					file_size.setText(fileSizeLong + "B");
				
				// Files with an image extension open in the image pager. Any other file opens the
				// net-file detail screen with the chat kind, current user and conversation id.
				if(ImageUtils.isImageFile(fmfb.getExt())){
				
					file_content.setOnClickListener(new OnClickListener() {				
						@Override
						public void onClick(View v) {
							String path = resolveRealPath(fmfb);

							try {
								Intent imagePagerIntent = new Intent(context,
										ImagePagerActivity.class);
								imagePagerIntent.putExtra("image_url", path);
								imagePagerIntent.putExtra(
										"image_from_chat",
										true);
								imagePagerIntent.putExtra("targetId", targetId);
								imagePagerIntent.putExtra("messageType", messageType);
								context.startActivity(imagePagerIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
				}else{
					file_content.setOnClickListener(new OnClickListener() {				
						@Override
						public void onClick(View v) {
							NetFileDetailActivity.start(context, fmfb.getuId(), fmfb.getId(), fmfb.getSize().toString(), fmfb.getName(), messageType, currentUserId,targetId);
						}
					});
				}
				file_content.setTag(R.id.tag_msg, receivedMessage);
				file_content.setOnLongClickListener(bubbleLongClickListener);
			}else if (CommonUtils.isEqual("folder", fmfb.getFrom())) { //共享文件夹
				RelativeLayout folder_content = ViewHolder.findCachedView(convertView, R.id.folder_layout);
				TextView folder_operator = ViewHolder.findCachedView(convertView, R.id.folder_operator);
				TextView folder_name = ViewHolder.findCachedView(convertView,
						R.id.folder_name);
				

				folder_operator.setText(fmfb.getOwnerName() + context.getString(R.string.chat_share_dir));
				
				folder_name.setText(fmfb.getName());
				// Both tags are set on the folder card: the plain one for folderClickListener and
				// the keyed one for the long press.
				folder_content.setTag(receivedMessage);
				folder_content.setOnClickListener(folderClickListener);
				folder_content.setOnLongClickListener(bubbleLongClickListener);
				folder_content.setTag(R.id.tag_msg, receivedMessage);
			}else if (CommonUtils.isEqual("location", fmfb.getFrom())) { //位置消息
				TextView tv_locationName = ViewHolder.findCachedView(convertView, R.id.tv_location_name);
				TextView tv_locationAddress = ViewHolder.findCachedView(convertView, R.id.tv_location_address);
				ImageView iv_location = ViewHolder.findCachedView(convertView, R.id.iv_location);
				
				RelativeLayout contentView = ViewHolder.findCachedView(convertView, R.id.layout_location);
				// The static map URL is built from the parsed coordinates and the location cell's
				// dimensions. No map loads unless the field splits into exactly two parts.
				String[] split = CommonUtils.split(receivedMessage.getMessage().getFmfb().getLocation(), ",");
				if(split.length == 2){ //静态地图
					double longitude = CommonUtils.parseDoubleOr(split[1], 0);
					double latitude =  CommonUtils.parseDoubleOr(split[0], 0);
					
					String mapUrl = ImUrls.getStaticMapUrl(latitude, longitude, latitude, longitude,
							context.getResources().getDimension(R.dimen.chat_type_location_height), 
							context.getResources().getDimension(R.dimen.chat_type_location_width));
					imageLoader.displayImage(mapUrl, iv_location, locationOptions);
					
					AddressInfoVO infoVO = JsonUtils.fromJson(fmfb.getInfo(), AddressInfoVO.class);
					if(infoVO != null){
						tv_locationName.setText(infoVO.getName());
						tv_locationAddress.setText(infoVO.getAddress());
						// With a blank address, the address line is hidden and the name may take
						// two lines. Otherwise each line gets one.
						if(CommonUtils.isBlank(infoVO.getAddress())){
							tv_locationAddress.setVisibility(View.GONE);
							tv_locationName.setMaxLines(2);
						}else{
							tv_locationAddress.setVisibility(View.VISIBLE);
							tv_locationName.setMaxLines(1);
						}
					}
				}
				contentView.setTag(receivedMessage);
				contentView.setOnClickListener(locationClickListener);
				contentView.setOnLongClickListener(bubbleLongClickListener);
				contentView.setTag(R.id.tag_msg, receivedMessage);
			}else if (CommonUtils.isEqual("contact", fmfb.getFrom())) { //名片
				TextView tv_name = ViewHolder.findCachedView(convertView, R.id.card_name);
				TextView tv_departName = ViewHolder.findCachedView(convertView, R.id.card_id);
				CircleImageView cv_avatar = ViewHolder.findCachedView(convertView, R.id.card_icon);
				LinearLayout ll_cardLayout = ViewHolder.findCachedView(convertView, R.id.card_layout);
				TextView tv_cardTip = ViewHolder.findCachedView(convertView, R.id.card_tip);
				CardVO card = fmfb.getContact();
				if(card != null){ //名片
					String departmentName = card.getDepartName();
					// An empty department shows the "position undefined" string instead.
					tv_departName.setText(TextUtils.isEmpty(departmentName) ? context.getResources().getString(R.string.position_undefined) 
							: departmentName);
					tv_name.setText(card.getUserName());
					
					String avatarUrl= ImUrls.getSmallAvatarUrl(card.getUserId());
					imageLoader.displayImage(avatarUrl, cv_avatar, personOptions);
				}
				ll_cardLayout.setTag(receivedMessage);
				ll_cardLayout.setOnClickListener(contactCardClickListener);
				tv_cardTip.setText(context.getString(R.string.business_card));
				ll_cardLayout.setOnLongClickListener(bubbleLongClickListener);
				ll_cardLayout.setTag(R.id.tag_msg, receivedMessage);
			}else if(TextUtils.equals("GroupQRCard", fmfb.getFrom())){ //群二维码
				// The card data is JSON in the info field. The click listener is attached only
				// when a bean comes back, and the subtitle is the member count followed by a
				// suffix.
				GroupCardVO groupCardVO = JsonUtils.fromJson(fmfb.getInfo(), GroupCardVO.class);
				
				TextView tv_name = ViewHolder.findCachedView(convertView, R.id.card_name);
				TextView tv_departName = ViewHolder.findCachedView(convertView, R.id.card_id);
				CircleImageView cv_avatar = ViewHolder.findCachedView(convertView, R.id.card_icon);
				LinearLayout ll_cardLayout = ViewHolder.findCachedView(convertView, R.id.card_layout);
				TextView tv_cardTip = ViewHolder.findCachedView(convertView, R.id.card_tip);
				if(groupCardVO != null){
					tv_name.setText(groupCardVO.groupName);
					tv_departName.setText(groupCardVO.groupCount + context.getString(R.string.group_person));
					
					String avatarUrl= groupCardVO.groupCoverUrl;
					imageLoader.displayImage(avatarUrl, cv_avatar, personOptions);
					ll_cardLayout.setTag(groupCardVO);
					ll_cardLayout.setOnClickListener(groupCardClickListener);
				}
				tv_cardTip.setText(context.getString(R.string.group_qr_code));
				ll_cardLayout.setOnLongClickListener(bubbleLongClickListener);
				ll_cardLayout.setTag(R.id.tag_msg, receivedMessage);
			}else if (CommonUtils.isEqual("video", fmfb.getFrom())) { //视频
				BubbleImageView iv_video_cover = ViewHolder.findCachedView(convertView, R.id.video_cover);
				RelativeLayout rl_cardLayout = ViewHolder.findCachedView(convertView, R.id.layout_video);
				String imageUri = receivedMessage.getMessage().getFmfb().getVideoImageRealPath();
				// A local cover file that exists is shown through a file URI. Otherwise the real
				// path is cleared and the remote cover URL is used. A blank URI loads nothing.
				if(!(new File(imageUri).exists())) {
					fmfb.setRealPath("");
					imageUri = receivedMessage.getMessage().getFmfb().getVideoImageUrl();
				}
				else {
					imageUri = ImageDownloader.Scheme.FILE.wrap(imageUri);
				}
				if(CommonUtils.isNotBlank(imageUri)){
					if (receivedMessage.getSender().equals(currentUserId)) {
						imageLoader.displayImage(imageUri, iv_video_cover, videoOptionsSent);						
					}else{
						imageLoader.displayImage(imageUri, iv_video_cover, videoOptions);
					}												
				}
				rl_cardLayout.setTag(receivedMessage);
				rl_cardLayout.setOnClickListener(videoClickListener);
				rl_cardLayout.setOnLongClickListener(bubbleLongClickListener);
				rl_cardLayout.setTag(R.id.tag_msg, receivedMessage);
			}
			// 公众号名片
			else if (TextUtils.equals("public_account", fmfb.getFrom())) {
				View layout = ViewHolder.findCachedView(convertView, R.id.official_card_layout);
				TextView officialName = ViewHolder.findCachedView(convertView, R.id.official_card_name);
				CircleImageView officialIcon = ViewHolder.findCachedView(convertView, R.id.official_card_icon);
				
				officialName.setText(fmfb.getName());
				// Official-account icons load the medium-size avatar for the account's uid.
				String path = ImUrls.getUserMiddleAvatarUrl(fmfb.getuId());
				imageLoader.displayImage(path, officialIcon, personOptions);
				layout.setTag(fmfb);
				layout.setOnClickListener(officialAccountClickListener);
				layout.setOnLongClickListener(bubbleLongClickListener);
				layout.setTag(R.id.tag_msg, receivedMessage);
			}
			//公众号文章
			else if (TextUtils.equals("public_account_article", fmfb.getFrom())) {
				// The card is filled and made clickable only when the article content yields a
				// bean.
				OfficialAccountsMsgVO articalBean = JsonUtils.fromJson(fmfb.getContent(), OfficialAccountsMsgVO.class);
				View layout = ViewHolder.findCachedView(convertView, R.id.official_article_card_layout);
				TextView articalName = ViewHolder.findCachedView(convertView, R.id.official_article_card_title);
				TextView articalContent = ViewHolder.findCachedView(convertView, R.id.official_article_card_content);
				CircleImageView officialIcon = ViewHolder.findCachedView(convertView, R.id.official_article_card_icon);
				if(null != articalBean) {
					articalName.setText(articalBean.getTitle());
					articalContent.setText(articalBean.getBrief());
					String path = ImUrls.getImageObtainUrl(articalBean.getAvatar());
					imageLoader.displayImage(path, officialIcon, webUrlOptions);
					layout.setTag(fmfb);
					layout.setOnClickListener(officialAccountClickListener);
					layout.setOnLongClickListener(bubbleLongClickListener);
					layout.setTag(R.id.tag_msg, receivedMessage);
				}
			}			
			else {
				// Unsupported message rows get only the long-press handler.
				RelativeLayout typeNotSupportLayout = ViewHolder.findCachedView(convertView, R.id.type_not_support_layout);
				typeNotSupportLayout.setTag(R.id.tag_msg, receivedMessage);
				typeNotSupportLayout.setOnLongClickListener(bubbleLongClickListener);
			}
		
			// Team meeting and discussion cards sit under team_layout. The null check covers
			// layouts that do not contain it.
			if(isTeamChat()){
				RelativeLayout team_layout = ViewHolder.findCachedView(convertView, R.id.team_layout);
				if(team_layout != null){
					team_layout.setOnClickListener(teamClickListener);
					team_layout.setTag(receivedMessage);
					team_layout.setOnLongClickListener(bubbleLongClickListener);
					team_layout.setTag(R.id.tag_msg, receivedMessage);
				}
				TextView team_title = ViewHolder.findCachedView(convertView, R.id.team_title);
				TextView team_content = ViewHolder.findCachedView(convertView, R.id.team_content);
				TextView team_refer = ViewHolder.findCachedView(convertView, R.id.team_referUsers);
				ReceivedMessageMsgJsonBean json = receivedMessage.getMessage().getMsgJson();

				if("meeting".equals(receivedMessage.getMessage().getType())){
					// The meeting title is the organizer's name plus the action text. An empty
					// theme shows the "no title" string, and the icon follows the operation.
					team_title.setText(getMeetingTitle(json));
					String theme = context.getString(R.string.chat_meet_no_title);
					team_content.setText(!TextUtils.isEmpty(json.theme) ? json.theme : theme);
					ImageView team_content_icon = ViewHolder.findCachedView(convertView, R.id.team_meet_icon);
					team_content_icon.setBackgroundResource(getMeetingIconRes(json.operation));
					team_refer.setText(joinAtNames(json.memberNames));
				}else if("discussion".equals(receivedMessage.getMessage().getType())){
					team_title.setText(receivedMessage.getSenderName() + context.getString(R.string.chat_group_discuss));
					// The discussion body is the "text" field of the content JSON, rendered with
					// emoji.
					team_content.setText(EmojiUtil.getEmojiSpannable(context,extractText(json.content)));
				}
				
			}

			//文体活动消息
			if("activity".equals(receivedMessage.getMessage().getType())){
				RelativeLayout exerciseItem = ViewHolder.findCachedView(convertView, R.id.exercise_layout);
				ImageView exerciseType = ViewHolder.findCachedView(convertView, R.id.exercise_icon);
				TextView exerciseTitle = ViewHolder.findCachedView(convertView, R.id.exercise_title);
				TextView exerciseTheme = ViewHolder.findCachedView(convertView, R.id.exercise_content);
				TextView exercisePlace = ViewHolder.findCachedView(convertView, R.id.exercise_place);
				ReceivedMessageMsgJsonBean msgJsonBean = receivedMessage.getMessage().getMsgJson();
				if(msgJsonBean != null){
					exerciseTitle.setText(receivedMessage.getMessage().getMsg());
					exerciseTheme.setText(msgJsonBean.theme);
					exercisePlace.setText(msgJsonBean.place);
					exerciseItem.setTag(receivedMessage);
					exerciseItem.setOnClickListener(exerciseClickListener);
					exerciseItem.setOnLongClickListener(bubbleLongClickListener);
					exerciseItem.setTag(R.id.tag_msg, receivedMessage);
				}
			}
			
			//作战小组当日微课消息
			if("course".equals(receivedMessage.getMessage().getType())){
				RelativeLayout courseItem = ViewHolder.findCachedView(convertView, R.id.party_lecture_layout);
				TextView courseTitle = ViewHolder.findCachedView(convertView, R.id.party_lecture_title);
				TextView courseTheme = ViewHolder.findCachedView(convertView, R.id.party_lecture_content);
				TextView coursePlace = ViewHolder.findCachedView(convertView, R.id.party_lecture_place);
				ReceivedMessageMsgJsonBean msgJsonBean = receivedMessage.getMessage().getMsgJson();
				if(msgJsonBean != null){
					courseTitle.setText(receivedMessage.getMessage().getMsg());
					courseTheme.setText(msgJsonBean.theme);
					coursePlace.setText(msgJsonBean.place);
					courseItem.setTag(receivedMessage);
					courseItem.setOnClickListener(courseClickListener);
					courseItem.setOnLongClickListener(bubbleLongClickListener);
					courseItem.setTag(R.id.tag_msg, receivedMessage);
				}
			}
			// 添加链接消息
			if(TextUtils.equals("url", receivedMessage.getMessage().getType())) {
				ReceivedMessageMsgJsonBean msgJsonBean = receivedMessage.getMessage().getMsgJson();
				View webUrlView = ViewHolder.findCachedView(convertView, R.id.web_url_layout);
				TextView tvUrlTitle = ViewHolder.findCachedView(convertView, R.id.web_url_title);
				TextView tvUrl = ViewHolder.findCachedView(convertView, R.id.web_url_url);
				TextView tvContent = ViewHolder.findCachedView(convertView, R.id.web_url_content);
				ImageView ivIcon = ViewHolder.findCachedView(convertView, R.id.web_url_icon);
				String url = receivedMessage.getMessage().getMsg();
				
				// Title, description and icon come from msgJson, while the URL itself is the
				// message text. The URL goes into the plain tag for h5ClickListener.
				tvUrlTitle.setText(msgJsonBean.title);
				tvUrl.setText(url);
				tvContent.setText(msgJsonBean.description);
				imageLoader.displayImage(msgJsonBean.avatar, ivIcon, webUrlOptions);

				webUrlView.setTag(url);
				webUrlView.setOnClickListener(h5ClickListener);
				webUrlView.setTag(R.id.tag_msg, receivedMessage);
				webUrlView.setOnLongClickListener(bubbleLongClickListener);
			}
			
			//头像长按
			headImage.setTag(R.id.tag_msg, receivedMessage);
			headImage.setOnLongClickListener(avatarLongClickListener);
			//发送失败消息
			if(MessageUtils.isSelfSent(receivedMessage)){
				ImageView iv_fail_resend = ViewHolder.findCachedView(convertView, R.id.iv_fail_resend);
				ProgressBar pb_load = ViewHolder.findCachedView(convertView, R.id.progress_load);
				if(receivedMessage.getLocalMsgStatus() == 1){
					if(iv_fail_resend != null){
						iv_fail_resend.setVisibility(View.VISIBLE);
					}
					if(pb_load != null){
						pb_load.setVisibility(View.GONE);
					}
				}else if(receivedMessage.getLocalMsgStatus() == 2){
					if(iv_fail_resend != null){
						iv_fail_resend.setVisibility(View.GONE);
					}
					if(pb_load != null){
						pb_load.setVisibility(View.VISIBLE);
					}
				}else{
					if(iv_fail_resend != null){
						iv_fail_resend.setVisibility(View.GONE);
					}
					if(pb_load != null){
						pb_load.setVisibility(View.GONE);
					}
				}
				if(iv_fail_resend != null){
					iv_fail_resend.setTag(R.id.tag_msg, receivedMessage);
					iv_fail_resend.setOnClickListener(failIconClickListener);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Colors the first occurrence of the highlight black and leaves the text plain when it is
	 * absent. For example, "HR" inside "2 groups in HR" covers characters 12 to 14.
	 */
	private SpannableString highlightText(String text, String highlightText) {
		SpannableString ss = new SpannableString(text);
		int highlistTextLen = highlightText.length();
		int start = text.indexOf(highlightText);
		if (start != -1) {
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_text_color_black)),
					start,
					start + highlistTextLen,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	/**
	 * True only for "teamGroup" and "groupMeeting". It decides whether getView fills team cards
	 * and attaches teamClickListener.
	 */
	private boolean isTeamChat(){
		return TextUtils.equals(messageType, "teamGroup") || TextUtils.equals(messageType, "groupMeeting");
	}
	
	/**
	 * Returns the "text" field of the JSON. Empty or null input gives "", and so does invalid JSON
	 * or a missing key, after the JSONException is logged.
	 */
	private String extractText(String json){
		if(!TextUtils.isEmpty(json)){
			try {
				return new JSONObject(json).getString("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	private String joinAtNames(String json){
		StringBuilder sb = new StringBuilder();
		if(!TextUtils.isEmpty(json)){
			List<String> fromJsonList = JsonUtils.fromJsonList(json, String.class);
			if(fromJsonList != null && !fromJsonList.isEmpty()){
				for(String name : fromJsonList){
					sb.append("@").append(name);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Appends the create, update or cancel wording to the user name. Any other operation returns
	 * the name alone.
	 */
	private String getMeetingTitle(ReceivedMessageMsgJsonBean json){

		String userName = json.userName;
		if(TextUtils.equals("create", json.operation)){
			userName += context.getString(R.string.chat_add_meeting);
		}else if(TextUtils.equals("update", json.operation)){
			userName += context.getString(R.string.chat_update_meeting);
		}else if(TextUtils.equals("cancel", json.operation)){
			userName += context.getString(R.string.chat_cancel_meeting);
		}
		return userName;
	}
	
	/**
	 * Update and cancel get their own icons. Any other tag, null included, gets the create icon.
	 */
	private int getMeetingIconRes(String tag){
		int res = R.drawable.team_talk_group_meet_create;
		if(TextUtils.equals("update", tag)){
			res = R.drawable.team_talk_group_meet_change;
		}else if(TextUtils.equals("cancel", tag)){
			res = R.drawable.team_talk_group_meet_cancle;
		}
		return res;
	}
	
	/**
	 * The conversation folder is checked first, then the clip file. Both must exist for the clip
	 * to count as cached.
	 */
	private boolean isVoiceCached(String groupId, ReceivedMessageFileBean fmfb){
		String path= cacheDir+groupId+"/";
		if(!(new File(path).exists())){
			return false;
		}
		path = path+fmfb.getId()+"."+fmfb.getExt();
		return new File(path).exists();
	}

	// 本地文件存在时转换为 file:// 地址，不存在时清空本地路径
	private String resolveRealPath(ReceivedMessageFileBean fmfb) {
		// An absolute path naming an existing file becomes a file URI. A missing file clears
		// realPath and the cleared value is returned. A value not starting with "/", such as a
		// remote URL, is returned unchanged.
		String path = fmfb.getRealPath();
		if(path.startsWith("/")) {
			if(!new File(path).exists()) {
				fmfb.setRealPath("");
				path = fmfb.getRealPath();
			} else {
				path = ImageDownloader.Scheme.FILE.wrap(path);
			}
		}
		return path;
	}

	/**
	 * Applies the same check to the thumbnail path. When the file is missing, the real path is
	 * cleared and the thumbnail path is re-read from the bean and returned.
	 */
	private String resolveThumbnailPath(ReceivedMessageFileBean fmfb) {
		String path = fmfb.getThumbnailPath();
		if(path.startsWith("/")) {
			if(!new File(path).exists()) {
				fmfb.setRealPath("");
				path = fmfb.getThumbnailPath();
			} else {
				path = ImageDownloader.Scheme.FILE.wrap(path);
			}
		}
		return path;
	}

	
	/**
	 * Masks a chat picture with a speech-bubble shape. Side 1 uses the left bubble drawable and
	 * side 2 the right one.
	 */
	private final class QuoteBubbleDisplayer implements BitmapDisplayer {

		int side = -1;
		
		QuoteBubbleDisplayer(int side){
			this.side = side;
		}
		
		@Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			// An OutOfMemoryError while building the masked bitmap is caught and nothing more
			// happens, so the view does not receive this image.
			try {
				Bitmap bubbleBitmap =null;
				if(side == 1){
					bubbleBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_left_qp);
				}else if(side == 2){
					bubbleBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_right_qp);					
				}
				// The output is ARGB_8888 so that the area outside the bubble stays transparent.
				Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(out);
				
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				// The bubble drawables must be nine-patch images, because their chunk controls how
				// the shape stretches to the picture size. The picture is then drawn with SRC_IN,
				// so its pixels survive only where the bubble is opaque.
				NinePatch patch = new NinePatch(bubbleBitmap,  bubbleBitmap.getNinePatchChunk(), null);
				patch.draw(canvas, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),null);
				canvas.drawBitmap(bitmap, 0, 0, paint);			
				imageAware.setImageBitmap(out);
				paint.setXfermode(null);
			} catch (OutOfMemoryError e) {
			}
		}	
	}
		

	/**
	 * Returns the live list, not a copy, so callers that change it must call notifyDataSetChanged.
	 */
	public List<ReceivedMessageBodyBean> getMessages() {
		return messages;
	}

	private void setMessages(List<ReceivedMessageBodyBean> messages) {
		this.messages = messages;
	}
	
	/**
	 * Links are extracted from the raw message text, then the two markers are removed and emoji
	 * are applied. Each link is stamped with the chat kind and sender for the command event. A
	 * span is added only when start plus end fits within the content, and end acts as a length, so
	 * start 6 and end 4 on 20 characters covers 6 to 10, while start 18 and end 4 is skipped.
	 */
	private SpannableString buildLinkedContent(ReceivedMessageBodyBean receivedMessage){
		
		ReceivedMessageBaseBean message = receivedMessage.getMessage();
		
		List<ReceivedMessageLinkBean> links = ImMessageSender.getInstance().extractLinks(message.getMsg());
		//去掉 (snapbot) 和 -*- 标记
		String msg = message.getMsg().replaceAll("\\(snapbot\\)", "");   
		msg = msg.replaceAll("-\\*-", "");
		SpannableString content = EmojiUtil.getEmojiSpannable(context, msg);
		if(content != null && links != null && !links.isEmpty()){
			for(ReceivedMessageLinkBean link : links){
				link.setMessageType(messageType);
				link.setSender(receivedMessage.getSender());
				link.setSenderName(receivedMessage.getSenderName());
				if(Integer.valueOf(link.getStart()) + Integer.valueOf(link.getEnd()) <= content.length()){
					content.setSpan(new LinkClickSpan(linkClickListener, link), Integer.valueOf(link.getStart()), 
							Integer.valueOf(link.getStart()) + Integer.valueOf(link.getEnd()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return content;
	}
	
	/**
	 * A clickable span drawn in the link color, without underline or shadow, that forwards taps to
	 * the given listener.
	 */
	private class LinkClickSpan extends ClickableSpan implements OnClickListener{
		
		private OnClickListener listener;
		private ReceivedMessageLinkBean bean;
		
		LinkClickSpan(OnClickListener listener, ReceivedMessageLinkBean bean){
			this.listener = listener;
			this.bean = bean;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(R.color.link_text_color));
			ds.setUnderlineText(false);
			ds.clearShadowLayer();
		}

		@Override
		public void onClick(View v) {
			
			// After a long press the flag is cleared and this one tap is ignored. Otherwise the
			// link bean replaces the text view's plain tag before delegating, and that tag is what
			// linkClickListener reads.
			ReceivedMessageBodyBean msg = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
			if(msg != null && msg.isLongClick()){
				msg.setLongClick(false);
				return;
			}
			
			v.setTag(bean);
			listener.onClick(v);
		}
	}

	/**
	 * Asks AiSearchHelper whether the user may open this app id. If permitted, the URL opens; if
	 * denied, a permission toast shows; if the check fails, a network-error toast shows. The
	 * parameter named targetId shadows the field of the same name.
	 */
	private void openMicroApp(String targetId, final String url) {
		final String appId = targetId;
		AiSearchHelper.checkAppPermission(appId, new AiSearchHelper.AiSearchCallback() {

			@Override
			public void onResult(boolean result) {
				if(result) {
					// 打开小程序
					AiSearchHelper.openAiTarget(context, url);
				}
				else {
					ToastUtils.showToastRes(SnapApplication.appContext, R.string.ai_micro_app_permission_denied);
				}
			}

			@Override
			public void onFailure() {
				showNetworkError();
			}
		});
	}

	/**
	 * Same flow for contacts: the detail screen opens only after the permission check returns
	 * true. A denial shows a toast, and a failed check shows the network error.
	 */
	private void openContactDetail(final String userId) {
		AiSearchHelper.checkContactPermission(userId, new AiSearchHelper.AiSearchCallback() {

			@Override
			public void onResult(boolean result) {
				if(result) {
					ContactDetailParams params = new ContactDetailParams();
					params.setUserId(userId);
					ContactHelper.openContactDetail(context, params);
				}
				else {
					ToastUtils.showToastRes(SnapApplication.appContext, R.string.ai_contact_permission_denied);
				}
			}

			@Override
			public void onFailure() {
				showNetworkError();
			}
		});
	}

	private void showNetworkError() {
		ToastUtils.showToastRes(SnapApplication.appContext, R.string.network_error);
	}

	/**
	 * Opens the URL in the in-app web page with an empty title.
	 */
	private void openH5Page(String url, String title) {
		H5AppActivity.gotoActivity(context, url, "", true);
	}

	/**
	 * Lists the type codes that are bound as the current user's own side. Codes 27, 33 and 35 are
	 * listed too, so those rows are handled as sent by the name label and the avatar below.
	 */
	private boolean isSentType(int type) {
		// Must list the sent code from each pair in getItemViewType. A code left out would show
		// the name label and the sender's avatar on the user's own messages.
		return 1==type ||
				2==type ||
				6==type ||
				9==type ||
				11==type ||
				13==type ||
				15==type ||
				17==type ||
				4==type ||
				19==type ||
				21 == type ||
				type == 23 ||
				27==type ||
				33==type ||
				35==type ||
				29==type;
	}

	/**
	 * Resizes a bitmap, keeping its aspect ratio, so that its diagonal equals half the screen
	 * width. With k = width / height and i = √(k² + 1), the height becomes half / i and the width
	 * k times that. On a 1080-pixel screen, a 400×300 image gives k ≈ 1.333 and i ≈ 1.667, so it
	 * becomes 432×324, whose diagonal is 540.
	 */
	private final class ScaleBitmapProcessor implements BitmapProcessor {

		@Override
		public Bitmap process(Bitmap bitmap) {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			// The context must be an Activity, or this cast throws a ClassCastException. Half of
			// the screen width uses integer division.
			int screenWidth =  ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();

			double k = bitmapWidth * 1.0 / bitmapHeight;
			double i = Math.sqrt(k * k + 1);
			double specHeight = (screenWidth / 2) * (1 / i);
			double specWidth = (screenWidth / 2) * (k / i);

			Matrix matrix = new Matrix();
			matrix.postScale((float) (specWidth / bitmapWidth), (float) (specHeight / bitmapHeight));
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

			return bitmap;
		}
		
	}

	/**
	 * Together with isEnabled returning false, this turns off list-level row clicks and the
	 * selection highlight, leaving all input to the child listeners.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
