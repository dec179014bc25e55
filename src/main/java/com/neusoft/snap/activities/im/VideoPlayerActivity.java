/*
 * Plays a video attachment across the full screen width. It takes the file name and id from the
 * launching intent and plays a local copy if one exists under an app directory named after the
 * file. Otherwise it downloads the file on a worker thread and starts playback when PlayerHandler
 * receives the result. The view height is first set from the static default size, then recomputed
 * from the file's metadata so the picture keeps its aspect ratio. Lifecycle callbacks pause,
 * resume and release the view, and the shared autoPlay flag decides whether playback restarts.
 */
package com.neusoft.snap.activities.im;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.neusoft.libuicustom.SurfaceVideoView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.utils.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoPlayerActivity extends NmafFragmentActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		View.OnClickListener, SurfaceVideoView.OnPlayStateListener{

	private SurfaceVideoView videoView;
	private View playStatusView;
	private View loadingView;

	/**
	 * Default frame size used only by initViews to give the view a height before the real file is
	 * known.
	 */
	public static int videoWidth = 360;
	public static int videoHeight = 480;

	private String videoId;
	private String videoName;
	private String videoFilePath;
	private String videoDirPath;

	/**
	 * Created on the main thread with the activity, so download results posted from the worker
	 * thread are handled on the main thread, where views may be touched.
	 */
	PlayerHandler handler = new PlayerHandler(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		initViews();
		playVideo();
	}

	/**
	 * 播放视频
	 */
	public void playVideo() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		videoName = getIntent().getStringExtra("video_name");
		videoId = getIntent().getStringExtra("video_id");
		//判断视频文件名格式是否有.
		String[] names = CommonUtils.split(videoName, ".");
		// Only a name that split returns as exactly two parts is accepted; its first part becomes
		// a per-video directory under the app path, and any other name closes the screen.
		if (names != null && names.length == 2) {
			//若有.则取.左侧名字作为视频所在目录名
			String video_file_name_without_type = names[0];
			videoDirPath = AppConfig.getAppDirPath() + video_file_name_without_type + "/";
			videoFilePath = videoDirPath + videoName;
			if (CommonUtils.isBlank(videoFilePath)) {
				finish();
				return;
			}
			if (!fileExists(videoFilePath)) {
				downloadVideo(videoId, videoName);
			} else {
				try {
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					if(Build.VERSION.SDK_INT >= 14){
						mmr.setDataSource(videoFilePath, new HashMap<String, String>());
					}else{
						mmr.setDataSource(videoFilePath);
					}
					//视频高度
					int videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					//视频宽度
					int videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					//视频旋转方向
					int videoRotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
					int screenWidth = (int) getScreenWidth(this);
					int videoViewHeight;
					if (90 == videoRotation || 270 == videoRotation) {
						// A rotation of 90 or 270 swaps the sides. A 1920x1080 frame on a 1080 px wide
						// screen gives 1080 / (1080/1920) = 1920 px.
						videoViewHeight = (int) (screenWidth / (videoHeight / (videoWidth * 1.0f)));
					} else {
						// An unrotated 1920x1080 frame on a 1080 px wide screen gives 1080 /
						// (1920/1080) = 607 px.
						videoViewHeight = (int) (screenWidth / (videoWidth / (videoHeight * 1.0f)));
					}
					videoView.getLayoutParams().height = videoViewHeight;
					videoView.requestLayout();
				} catch (Exception e) {
					e.printStackTrace();
				}
				//初始化播放路径
				videoView.setVideoPath(videoFilePath);
			}
		} else {
			finish();
		}
	}

	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		// widthPixels follows the current orientation of the default display.
		return metrics.widthPixels;
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		videoView = (SurfaceVideoView) findViewById(R.id.videoview);

		int screenWidth = (int) getScreenWidth(this);
		// With the 360x480 defaults on a 1080 px screen this gives 1080 / (480/360) = 810 px until
		// real metadata replaces it.
		int videoViewHeight = (int) (screenWidth / (videoHeight / (videoWidth * 1.0f)));
		videoView.getLayoutParams().height = videoViewHeight;
		videoView.requestLayout();
		playStatusView = findViewById(R.id.play_status);
		loadingView = findViewById(R.id.loading);
		videoView.setOnPreparedListener(this);
		videoView.setOnPlayStateListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnClickListener(this);
		videoView.setOnInfoListener(this);
		videoView.setOnCompletionListener(this);
		// Tapping either the video or the root layout closes the screen, as onClick shows.
		findViewById(R.id.root).setOnClickListener(this);
	}

	public boolean fileExists(String filePath) {
		File file = new File(filePath);
		boolean result = file.exists();
		return result;
	}

	public void downloadVideo(String fileId, String fileName) {
		final String url = ImUrls.getFileDownloadUrl(fileId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the status code becomes msg.what, and the path sent
				// along lets the failure branch delete the file.
				int status = FileDownloader.download(url, videoDirPath, fileName);
				Message msg = new Message();
				msg.what = status;
				String filePath = videoDirPath + fileName;
				msg.obj = filePath;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes whenever autoPlay is set, reopening the view if it was released.
		if (videoView != null && this.autoPlay) {
			this.autoPlay = true;
			if (videoView.isReleased()) {
				videoView.reOpen();
			} else {
				videoView.start();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			// Sets autoPlay only when a playing video is paused, so onResume restarts it.
			this.autoPlay = true;
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.release();
			// Nulling the view makes a download result that arrives after destruction skip
			// playback, because the handler checks for null.
			videoView = null;
		}
		super.onDestroy();
	}

	/**
	 * Starts true. The download handler clears it after it starts playback, and onPause sets it
	 * again.
	 */
	private boolean autoPlay = true;

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts only after preparation; the loading indicator stays until then.
		videoView.setVolume(SurfaceVideoView.getSystemVolume(this));
		videoView.start();
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume keys go to the view and still pass to super, so normal system handling also
			// runs.
			videoView.dispatchKeyEvent(this, event);
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	static class PlayerHandler extends Handler {
		/**
		 * A weak reference keeps a pending message from holding a closed activity in memory; a
		 * collected activity makes the message a no-op.
		 */
		WeakReference<VideoPlayerActivity> activityRef;
		PlayerHandler(VideoPlayerActivity activity) {
			this.activityRef = new WeakReference<VideoPlayerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final VideoPlayerActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			if (msg.what == FileDownloader.STATUS_SUCCESS) {
				String filePath = (String) msg.obj;
				activity.loadingView.setVisibility(View.GONE);
				if (activity.videoView != null && activity.autoPlay) {
					try {
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						if(Build.VERSION.SDK_INT >= 14){
							// The metadata is read from the activity's stored path, which equals
							// the msg.obj path because both are built from videoDirPath and the
							// file name.
							mmr.setDataSource(activity.videoFilePath, new HashMap<String, String>());
						}else{
							mmr.setDataSource(activity.videoFilePath);
						}
						int videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
						int videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
						int videoRotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
						int screenWidth = (int) activity.getScreenWidth(activity);
						int videoViewHeight;
						if (90 == videoRotation || 270 == videoRotation) {
							videoViewHeight = (int) (screenWidth / (videoHeight / (videoWidth * 1.0f)));
						} else {
							videoViewHeight = (int) (screenWidth / (videoWidth / (videoHeight * 1.0f)));
						}
						activity.videoView.getLayoutParams().height = videoViewHeight;
						activity.videoView.requestLayout();
					} catch (Exception e) {
						e.printStackTrace();
					}
					activity.videoView.setVideoPath(filePath);
					activity.autoPlay = false;
					if (activity.videoView.isReleased()) {
						activity.videoView.reOpen();
					} else {
						activity.videoView.start();
					}
				}
			} else if (msg.what == FileDownloader.STATUS_FAILED) {
				final String filePath = (String) msg.obj;
				// On failure the user sees an error dialog, and the file at the target path is
				// deleted on a background thread to keep file work off the main thread.
				activity.showTipCannotCancelDialog(activity.getString(R.string.resource_error));
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileUtils.deleteFiles(new File[]{new File(filePath)});

					}
				}).start();
			}
		}
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		playStatusView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.isFinishing();
		finish();
		// Returning false lets MediaPlayer go on to call onCompletion, whose isFinishing check
		// then skips reOpen because finish has already run.
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.root || id == R.id.videoview) {
			finish();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!this.isFinishing()) {
			// Calls reOpen on the view after playback ends unless the screen is closing.
			videoView.reOpen();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// The view's background is cleared once the first frame renders.
				videoView.setBackground(null);
			} else {
				videoView.setBackgroundDrawable(null);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (!this.isFinishing()) {
				// Playback pauses while the player buffers and restarts at the end of buffering,
				// unless the screen is closing.
				videoView.pause();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (!this.isFinishing()) {
				videoView.start();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			break;
		default:
			break;
		}
		return false;
	}

}
