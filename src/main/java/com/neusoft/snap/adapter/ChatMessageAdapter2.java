/*
 * Feeds a chat ListView with message rows of nine kinds: system notices, and sent or received
 * text, image, location and voice messages. getItemViewType sorts each message by its sender and
 * by the from field of its file bean. inflateItemView then picks the matching layout, and getView
 * fills it in, hiding the time stamp between close messages and sizing voice bubbles by their
 * duration. Images go through ThumbnailScaler before display, and BubbleMaskDisplayer clips them
 * into a left or right bubble. Voice files not yet on external storage are downloaded in a
 * background task, and addMessage and removeMessage both call notifyDataSetChanged after changing
 * the shared list.
 */
package com.neusoft.snap.adapter;

import android.app.Activity;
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
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.EmojiUtil;
import com.neusoft.snap.utils.FileDownloader;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.AudioPlayerManager;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.belrorix.emoji.EmojiconTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter2 extends BaseAdapter {
	
	/**
	 * View type codes returned by getItemViewType; they run from 0 to 8, which is why
	 * getViewTypeCount reports 9.
	 */
	private final int TYPE_RECEIVED_TEXT = 0;
	private final int TYPE_SENT_TEXT = 1;
	private final int TYPE_SENT_IMAGE = 2;
	private final int TYPE_RECEIVED_IMAGE = 3;
	private final int TYPE_SENT_LOCATION = 4;
	private final int TYPE_RECEIVED_LOCATION = 5;
	private final int TYPE_SENT_VOICE = 6;
	private final int TYPE_RECEIVED_VOICE = 7;
	private final int TYPE_SYSTEM = 8;

	/**
	 * Root folder for downloaded voice files; each peer gets a subfolder named by its id, and
	 * isVoiceCached and the download in getView both build that path the same way.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			.getAbsoluteFile() + "/snap_im/";
	private List<ReceivedMessageBodyBean> messages = new ArrayList<ReceivedMessageBodyBean>();
	private Context context;// 上下文
	private int avatarMarginLeft;
	private int paddingLeft;
	private LayoutInflater inflater;
	private WindowManager windowManager;
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions leftBubbleOptions;
	private DisplayImageOptions rightBubbleOptions;
	private ViewGroup.LayoutParams itemLayoutParams;
	/**
	 * Voice bubble width bounds in pixels, set once in the constructor from the screen width.
	 */
	private int maxBubbleWidth;
	private int minBubbleWidth;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String myUserId = "";
	private String peerId = "";// 聊天对象的id
	/**
	 * Relative path appended to the file host to form a voice download URL, followed by the fileId
	 * and tenantId query parameters.
	 */
	private String voiceDownloadPath = "mobile/file/voice/download";

	/**
	 * 聊天用消息ListView的Adapter
	 * 
	 * @param context
	 * @param messages
	 * @param peerId
	 */
	public ChatMessageAdapter2(Context context,
			List<ReceivedMessageBodyBean> messages, String peerId) {
		this.context = context;
		// The list is kept by reference, not copied, so the caller and this adapter share the same
		// message objects and order.
		setMessages(messages);
		this.peerId = peerId;
		avatarMarginLeft = (int) context.getResources()
				.getDimension(R.dimen.team_talk_group_icon_margin_left);
		paddingLeft = (int) context.getResources().getDimension(R.dimen.team_info_item_padding_left);

		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tranparent).showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 对方发送的消息
		leftBubbleOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new BubbleMaskDisplayer(1))
				.preProcessor(new ThumbnailScaler()).build();
		// 自己发送的消息
		rightBubbleOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new BubbleMaskDisplayer(2))
				.preProcessor(new ThumbnailScaler()).build();
		// Compared with each message's sender throughout to tell the user's own messages from the
		// peer's.
		myUserId = UserProfileManager.getInstance().getCurrentUser().getUserId();
		inflater = LayoutInflater.from(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Example: on a screen 1080 pixels wide the maximum is 702 and the minimum 162 pixels.
		maxBubbleWidth = (int) (displayMetrics.widthPixels * 0.65f);
		minBubbleWidth = (int) (displayMetrics.widthPixels * 0.15f);
	}

	/**
	 * 增加消息
	 * 
	 * @param message
	 */
	public void addMessage(ReceivedMessageBodyBean message) {
		final ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
		// A file message with zero duration is dropped here; getItemViewType would not classify it
		// as voice either, because its voice branch requires a nonzero second count.
		if ("file".equals(fmfb.getFrom()) && fmfb.getSecond() == 0) {// 时长为0的语音不加入
			return;
		}
		getMessages().add(message);
		notifyDataSetChanged();
	}

	/**
	 * 移除消息
	 * 
	 * @param message
	 */
	public void removeMessage(ReceivedMessageBodyBean message) {
		// Removes only the first entry with the same id; the break right after remove keeps the
		// for-each loop from advancing over the changed list, which would throw
		// ConcurrentModificationException.
		for (ReceivedMessageBodyBean msg : messages) {
			if (msg.getId().equals(message.getId())) {
				messages.remove(msg);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return getMessages().size();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the nine TYPE_ constants, 0 through 8, so that ListView keeps a separate
		// recycle pool for each layout.
		return 9;
	}

	@Override
	public int getItemViewType(int position) {
		ReceivedMessageBodyBean message = getMessages().get(position);
		// Order matters here: an empty sender makes a system row whatever the file bean holds, an
		// empty from means text, and a file counts as voice only with a nonzero duration; sent
		// versus received is decided by comparing the sender with myUserId.
		if ("".equals(message.getSender())) {
			// 系统消息
			return TYPE_SYSTEM;
		} else if ("".equals(message.getMessage().getFmfb().getFrom())) {
			// 文本
			return message.getSender().equals(myUserId) ? TYPE_SENT_TEXT : TYPE_RECEIVED_TEXT;
			} else if ("image".equals(message.getMessage().getFmfb()
						.getFrom())) {
			// 图片
			return message.getSender().equals(myUserId) ? TYPE_SENT_IMAGE : TYPE_RECEIVED_IMAGE;
		} else if ("file".equals(message.getMessage().getFmfb().getFrom())
				&& message.getMessage().getFmfb().getSecond() != 0) {
			// 语音
			return message.getSender().equals(myUserId) ? TYPE_SENT_VOICE
					: TYPE_RECEIVED_VOICE;
		} else if ("location".equals(message.getMessage().getFmfb()
				.getFrom())) {
			// 位置
			return message.getSender().equals(myUserId) ? TYPE_SENT_LOCATION
					: TYPE_RECEIVED_LOCATION;
		}
		return -1;
	}

	/**
	 * Rows are not selectable as a whole; taps are handled by listeners that getView puts on the
	 * picture and voice views inside each row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Inflates a fresh row by following the same branches as getItemViewType and using its result
	 * to choose the received or sent layout; it inflates without a parent and returns null when no
	 * branch matches.
	 */
	private View inflateItemView(ReceivedMessageBodyBean message, int position) {
		if (null != message) {
			if ("".equals(message.getSender())) {
				// 系统消息
				return inflater.inflate(R.layout.item_system_message, null);
			} else if ("".equals(message.getMessage().getFmfb().getFrom())) {
				// 文本
                return getItemViewType(position) == TYPE_RECEIVED_TEXT ? inflater.inflate(
						R.layout.item_chat_received_message, null)
						: inflater.inflate(R.layout.item_chat_sent_message,
								null);
			} else if ("image".equals(message.getMessage().getFmfb()
							.getFrom())) {
				// 图片
                return getItemViewType(position) == TYPE_RECEIVED_IMAGE ? inflater.inflate(
						R.layout.item_chat_received_image, null)
						: inflater.inflate(R.layout.item_chat_sent_image, null);
			} else if ("file".equals(message.getMessage().getFmfb().getFrom())
					&& message.getMessage().getFmfb().getSecond() != 0) {
				// 语音
                return getItemViewType(position) == TYPE_RECEIVED_VOICE ? inflater.inflate(
						R.layout.item_chat_received_voice, null)
						: inflater.inflate(R.layout.item_chat_sent_voice, null);
			} else if ("location".equals(message.getMessage().getFmfb().getFrom())) {
				// 位置
				return getItemViewType(position) == TYPE_RECEIVED_LOCATION ? inflater.inflate(
						R.layout.item_chat_received_location, null)
						: inflater.inflate(R.layout.item_chat_sent_location, null);
			}
		}
		return null;
	}

	/**
	 * 获取item的View
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ReceivedMessageBodyBean message = getMessages().get(position);
		// A recycled convertView is reused as it is; ListView only hands back a view of the same
		// type, so the child lookups below find the ids they expect.
		View bubbleView = null == convertView ? inflateItemView(message,
				position) : convertView;
		// 系统消息
		if (getItemViewType(position) == TYPE_SYSTEM) {
			TextView tv = ViewHolder.findCachedView(bubbleView, R.id.tv_sys_msg);
			// System rows show only the message text followed by its time in parentheses.
			tv.setText(message.getMessage().getMsg() + "(" + message.getStrTime()
					+ ")");
		} else {
			TextView tvTime = ViewHolder.findCachedView(bubbleView, R.id.tv_time);
			if (position > 0) {
				ReceivedMessageBodyBean prevMessage = getMessages().get(
						position - 1);
				// 与上一条消息间隔超过5分钟才显示时间
				long gapMinutes = (message.getTime() - prevMessage.getTime()) / 60000;
				if (gapMinutes > 5) {
					tvTime.setVisibility(View.VISIBLE);
					tvTime.setText(message.getStrTime());
				} else {
					tvTime.setVisibility(View.GONE);
				}
			} else {
				// The first row always shows its time because there is no earlier message to
				// compare with.
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(message.getStrTime());
			}
			CircleImageView ivAvatar = ViewHolder.findCachedView(bubbleView, R.id.iv_avatar);
			EmojiconTextView tvMsg = ViewHolder.findCachedView(bubbleView, R.id.tv_message);
			// The avatar keeps its space but is never shown, although it is still given the mine
			// or target image below.
			ivAvatar.setVisibility(View.INVISIBLE);
			TextView name = ViewHolder.findCachedView(bubbleView, R.id.iv_name);
			// Only some layouts contain a name view, hence the null check; the name is filled in
			// but the view stays hidden.
			if (name != null) {
				name.setText(message.getSenderName().toString());
				name.setVisibility(View.GONE);
			}
			ImageView ivPicture = ViewHolder.findCachedView(bubbleView, R.id.iv_picture);
			ProgressBar progressBar = ViewHolder.findCachedView(bubbleView, R.id.progress_load);
			ImageView ivSoundWave = ViewHolder.findCachedView(bubbleView, R.id.iv_voice);
			TextView voiceLength = ViewHolder.findCachedView(bubbleView, R.id.tv_voice_length);
			LinearLayout layoutVoice = ViewHolder.findCachedView(bubbleView, R.id.layout_voice);
			ImageView unreadFlag = ViewHolder.findCachedView(bubbleView, R.id.iv_unread_flag);
			int msgType = getItemViewType(position);

			if (msgType == TYPE_SENT_TEXT || msgType == TYPE_SENT_IMAGE || msgType == TYPE_SENT_VOICE)
				ivAvatar.setImageResource(R.drawable.security_avatar_mine);
			else {
                ivAvatar.setImageResource(R.drawable.security_avatar_target);
            }

			if (msgType == TYPE_SENT_IMAGE || msgType == TYPE_SENT_VOICE) {
				// For sent images and voice, the progress bar hides when the message type is 1 or
				// -1 and shows for any other value.
				if (message.getMessageType() == 1
						|| message.getMessageType() == -1) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}

			}
			final ReceivedMessageFileBean fmfb = message.getMessage().getFmfb();
			if ("".equals(fmfb.getFrom())) {// 文本
				tvMsg.setText(EmojiUtil.getEmojiSpannable(context, message.getMessage()
                        .getMsg()));
				// Text alignment uses MessageUtils.isSelfSent, while the image and voice branches
				// compare the sender with myUserId directly.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvMsg
						.getLayoutParams();

				// 置左或居右显示
				if (MessageUtils.isSelfSent(message)) {
					lp.setMargins(0, 0, avatarMarginLeft, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else {
					lp.setMargins(paddingLeft, 0, 0, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
			} else if ("image".equals(fmfb.getFrom())) {// 图片
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivPicture
						.getLayoutParams();
				if (message.getSender().equals(myUserId)) {
					lp.setMargins(0, 0, avatarMarginLeft, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// Sent images use rightBubbleOptions, so the thumbnail is scaled and masked
					// into the right-hand bubble; the listener takes no action on any loading
					// event.
					imageLoader.displayImage(fmfb.getThumbnailPath(), ivPicture,
							rightBubbleOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} else {
					lp.setMargins(paddingLeft, 0, 0, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					imageLoader.displayImage(fmfb.getThumbnailPath(), ivPicture,
							leftBubbleOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}
				ivPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// ImagePagerActivity receives one-element arrays: the image URL, the
						// original flag, and the stored message looked up by chat key, the type
						// string security and the message id.
						int[] orinalImageArray = new int[1];
						orinalImageArray[0] = message.getMessage().getFmfb().getHaveOriginal();
						List<String> urls = new ArrayList<String>();

						String key = MessageUtils.makeChatKey(myUserId, peerId);
						ArrayList messageInfos = new ArrayList();
						messageInfos.add(SnapDBManager.getInstance(
								SnapApplication.getInstance()).getMessageByBothIdTypeMid(
								key, "security", message.getId()));

						String thumbnailPath = message.getMessage().getFmfb()
								.getThumbnailPath();
						// For a remote thumbnail, everything from the last underscore on is cut
						// off to get the URL passed to the pager; a path starting with file is
						// passed unchanged.
						int index = thumbnailPath.lastIndexOf("_");
						if (!thumbnailPath.startsWith("file")) {
							urls.add(thumbnailPath.substring(0, index));
						} else {
							urls.add(thumbnailPath);
						}

						String[] url = new String[urls.size()];
						urls.toArray(url);
						Intent intent = new Intent(context,
								ImagePagerActivity.class);
						intent.putExtra("image_urls", url);
						intent.putExtra("securityChat", true);
						intent.putExtra("position", 0);
						intent.putExtra("IS_MESSAGE_SEND", TextUtils.equals(message.getSender(), myUserId));
						intent.putExtra("ORINAL_IMAGE_ARRAY", orinalImageArray);
						intent.putParcelableArrayListExtra("MESSAGE_INFO", messageInfos);
						context.startActivity(intent);
					}
				});
			} else if ("file".equals(fmfb.getFrom()) && fmfb.getSecond() != 0
					&& "amr".equals(fmfb.getExt())) {// 语音
				try {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutVoice
							.getLayoutParams();
					voiceLength.setVisibility(View.VISIBLE);
					if (message.getSender().equals(myUserId)) {
						lp.setMargins(0, 0, avatarMarginLeft, 0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						if (message.getMessageType() == 1
								|| message.getMessageType() == -1) {
							voiceLength.setVisibility(View.VISIBLE);
							// Width grows by maxBubbleWidth/60 per second on top of the minimum
							// and is capped at the maximum: with 702 and 162, a 10-second clip
							// gets 162 + 11.7 × 10 = 279 pixels, and from 47 seconds on the 702
							// cap applies.
							int size = CommonUtils.roundToInt(fmfb.getSecond());
							itemLayoutParams = layoutVoice.getLayoutParams();
							itemLayoutParams.width = (int) (minBubbleWidth + (maxBubbleWidth / 60f)
									* size);
							if (itemLayoutParams.width > maxBubbleWidth) {
								itemLayoutParams.width = maxBubbleWidth;
							}
							voiceLength.setText(CommonUtils
									.formatVoiceDuration(size));
						} else {
							// Until a sent voice message is in state 1 or -1, its duration label
							// is hidden but still takes up its space.
							voiceLength.setVisibility(View.INVISIBLE);
						}
					} else {
						lp.setMargins(paddingLeft, 0, 0, 0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						// The unread marker is always hidden on received voice rows.
						unreadFlag.setVisibility(View.INVISIBLE);
						voiceLength.setVisibility(View.VISIBLE);

						int size = CommonUtils.roundToInt(fmfb.getSecond());
						itemLayoutParams = layoutVoice.getLayoutParams();
						itemLayoutParams.width = (int) (minBubbleWidth + (maxBubbleWidth / 60f)
								* size);
						if (itemLayoutParams.width > maxBubbleWidth) {
							itemLayoutParams.width = maxBubbleWidth;
						}
						voiceLength.setText(CommonUtils
								.formatVoiceDuration(size));

						// A received voice file is fetched only when saveDir/peerId/id.ext does
						// not already exist.
						if (!isVoiceCached(peerId, fmfb)) {// 语音文件是否已下载
							String fileSavePath = saveDir + peerId
                                    + File.separator;
							String voiceId = message.getMessage().getFmfb()
									.getId();
							String fileName = voiceId
									+ "."
									+ message.getMessage().getFmfb()
											.getExt();
							String fileUrl = ImUrls.getFileHost()
									+ voiceDownloadPath
									+ "?fileId="
									+ voiceId
									+ "&tenantId="
									+ UserPreferences.getInstance().getTenantId();
							// The URL, target directory and file name given to execute arrive in
							// doInBackground as params 0, 1 and 2, in that order.
							AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {

								@Override
								protected Integer doInBackground(
										String... params) {
									return download(params[0], params[1],
											params[2]);
								}

								@Override
								protected void onPostExecute(Integer result) {
									onDownloaded(result);
								}

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
								}

								/**
								 * 下载文件
								 * @param url
								 * @param directoryName
								 * @param filename
								 */
								protected Integer download(String url,
										String directoryName, String filename) {
									return FileDownloader.download(url,
											directoryName, filename);
								}

								/**
								 * 下载完成的回调方法
								 * @param resultCode
								 */
								protected void onDownloaded(Integer resultCode) {
									super.onPostExecute(resultCode);
									resultCode.intValue();
								}
							};
							// The download starts only if the canonical parent of the target file
							// is the save directory itself, so an id or extension containing
							// separators or .. cannot place the file anywhere else.
							if (isDirectChild(fileSavePath, fileName)) {
								task.execute(fileUrl, fileSavePath, fileName);
							}
						}
					}

					// 增加播放音频监听器
					ivSoundWave
							.setOnClickListener(new AudioPlayerManager(context,
									this, getMessages().get(position), ivSoundWave, peerId,
									true));
					// Both the wave icon and the whole bubble get their own AudioPlayerManager
					// bound to this message, so a tap on either one plays it.
					layoutVoice
							.setOnClickListener(new AudioPlayerManager(context,
									this, getMessages().get(position), ivSoundWave, peerId,
									true));
					// 音频播放动画
					if (AudioPlayerManager.instance != null
							&& AudioPlayerManager.isPlaying
							&& AudioPlayerManager.currentMessage.equals(getMessages().get(position))) {
						// The animated wave runs only on the row whose message equals the one
						// AudioPlayerManager is currently playing; the cast below needs the chosen
						// drawable to be an AnimationDrawable.
						if (message.getSender().equals(myUserId)) {
							ivSoundWave
									.setImageResource(R.drawable.anim_chat_voice_right);
						} else {
							ivSoundWave
									.setImageResource(R.drawable.anim_chat_voice_left);
						}
						AnimationDrawable voiceAnim = (AnimationDrawable) ivSoundWave
								.getDrawable();
						voiceAnim.start();
					} else {
						if (message.getSender().equals(myUserId)) {
							ivSoundWave.setImageResource(R.drawable.voice_left3);
						} else {
							ivSoundWave
									.setImageResource(R.drawable.voice_right3);
						}
					}
				} catch (Exception e) {
					// Any exception in the voice branch is shown as a long toast with its message,
					// and the row is still returned.
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		return bubbleView;
	}

	/**
	 * Resolves both paths to canonical form, following .. and symbolic links, and reports whether
	 * the file's parent is exactly the directory; an IOException during resolution gives false,
	 * which skips the download.
	 */
	private boolean isDirectChild(String dirPath, String fileName) {
		try {
			File dir = new File(dirPath).getCanonicalFile();
			File target = new File(dir, fileName).getCanonicalFile();
			return dir.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 判断语音是否已下载
	 * @param to
	 * @param fmfb
	 */
	private boolean isVoiceCached(String to, ReceivedMessageFileBean fmfb) {
		// Builds the same saveDir/to/id.ext path as the download and reports whether that file
		// exists; a missing peer folder gives false at once.
		String fileSavePath = saveDir + to + "/";
		File dir = new File(fileSavePath);
		if (!dir.exists()) {
			return false;
		}
		File voiceFile = new File(fileSavePath + fmfb.getId() + "."
				+ fmfb.getExt());
		if (voiceFile.exists()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 给图片加气泡
	 */
	private final class BubbleMaskDisplayer implements BitmapDisplayer {
		/**
		 * 1 selects the left bubble and 2 the right, the two values passed by the constructor's
		 * option builders.
		 */
		int side = -1;

		public BubbleMaskDisplayer(int side) {
			this.side = side;
		}

		@Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			Bitmap bubbleBitmap = null;
			if (side == 1) {
				bubbleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_left_qp);
			} else if (side == 2) {
				bubbleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_right_qp);
			}

			// ARGB_8888 gives the output an alpha channel so the area outside the bubble stays
			// transparent; the bubble is drawn first and the photo second, and SRC_IN keeps the
			// photo's pixels only where the bubble is opaque, which clips the picture to the
			// bubble's outline.
			final Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(outBitmap);
			// Paint.ANTI_ALIAS_FLAG smooths the bubble's edges.
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// The nine-patch chunk stored in the bubble resource lets the bubble stretch to the
			// full image size without distorting its corners.
			final NinePatch patch = new NinePatch(bubbleBitmap, bubbleBitmap.getNinePatchChunk(), null);
			patch.draw(canvas, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);

			canvas.drawBitmap(bitmap, 0, 0, paint);
			imageAware.setImageBitmap(outBitmap);

			paint.setXfermode(null);

		}
	}

	/**
	 * 按屏幕宽度的一半缩放缩略图
	 */
	private final class ThumbnailScaler implements BitmapProcessor {
		@Override
		public Bitmap process(Bitmap bitmap) {
			Bitmap bmResult = null;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// The aspect ratio is kept and the diagonal is made equal to half the screen width:
			// with r = w/h the width becomes half·r/√(1+r²) and the height half/√(1+r²), so a
			// 400×300 image on a 1080-wide screen (r = 4/3, √(1+r²) = 5/3) becomes 432×324, whose
			// diagonal is 540.
			double ratio = w * 1.0 / h;
			double ratio_sqrt = Math.sqrt(1 + ratio * ratio);
			// Requires the adapter's context to be an Activity, or this cast throws
			// ClassCastException.
			WindowManager wm = ((Activity) context).getWindowManager();
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int screenWidth = outMetrics.widthPixels;
			// screenWidth / 2 is integer division, so an odd width loses half a pixel before the
			// conversion to double.
			double new_w = screenWidth / 2;
			double new_h = new_w * (1 / ratio_sqrt);
			float scaleWidth = (float) (ratio / ratio_sqrt * new_w / w);
			float scaleHeight = (float) (new_h / h);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bmResult = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			return bmResult;
		}
	}

	public List<ReceivedMessageBodyBean> getMessages() {
		return messages;
	}

	public void setMessages(List<ReceivedMessageBodyBean> messages) {
		this.messages = messages;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable across insertions or removals.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getMessages().get(position);
	}

}
