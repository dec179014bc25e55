/*
 * Shows one chat image full-screen in a zoomable view, first having Glide download it to a local
 * file and then pointing the view at that file. onCreateView reads the fragment arguments, decides
 * whether to offer the "original image" button and which URL to load, then calls loadImage.
 * loadImage's callbacks record the downloaded path in localPath and call onImageLoaded, which sets
 * imageLoaded and tunes zoom limits through configureScale. The long-press dialog's save, share
 * and QR-code actions all read localPath, and the dialog opens only once imageLoaded is true.
 * setMessageVO must be called before the view is created for the message's record state to take
 * effect.
 */
package com.neusoft.snap.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.libuicustom.CircleProgressView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.qrcode.QrcodeHelper;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.EventTracker;
import com.neusoft.snap.utils.ImageLoadUtils;
import com.neusoft.snap.utils.IntentUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.MessageVO;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 单张图片大图显示
 * 
 */
public class ImageDetailFragment extends NmafBaseFragment {
    /**
     * URL currently displayed; replaced by the original-size URL when the original button is
     * tapped or when the message's record state is already 1.
     */
    private String imageUrl;
    /**
     * Filled only by the QR-recognition thread in showOperateDialog and recycled in onDestroy; the
     * displayed image never uses it.
     */
    private Bitmap bitmap = null;
    /**
     * Becomes true in onImageLoaded and is never reset; gates the long-press dialog so save, share
     * and QR actions always have a file to read.
     */
    private boolean imageLoaded = false;
    private boolean isSecurity;
    /**
     * Value 1 marks that an original-size version exists; any other value keeps the original
     * button hidden.
     */
    private int haveOriginal;
    private MessageVO messageVO;
    /**
     * Absolute path of the file Glide last delivered; save, share and QR decoding all copy or read
     * this file.
     */
    private String localPath;

    /**
     * Must run before onCreateView, because that method reads messageVO to choose the button
     * visibility and the initial URL; the pager adapter calls it right after newInstance.
     */
    public void setMessageVO(MessageVO messageVO) {
        this.messageVO = messageVO;
    }

    /**
     * Values go into the arguments Bundle so they survive fragment re-creation; the keys,
     * including "haveOriginl", must match the ones read in onCreateView.
     */
    public static ImageDetailFragment newInstance(String imageUrl, int haveOriginal, boolean isSecurity) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putInt("haveOriginl", haveOriginal);
        args.putBoolean("isSecurity", isSecurity);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) v.findViewById(R.id.subImage);
        final CircleProgressView progressBar = (CircleProgressView) v.findViewById(R.id.progress);
        // Default zoom limits used while loading; configureScale replaces them once the image's
        // real dimensions are known.
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        imageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);  
        imageView.setDoubleTapZoomDuration(ImageUtils.THUMB_SIZE);
        imageView.setMinScale(ImageUtils.MIN_SCALE);
        imageView.setMaxScale(ImageUtils.MAX_SCALE);
        imageView.setDoubleTapZoomScale(ImageUtils.MID_SCALE);
        
        // A single tap anywhere on the image closes the hosting activity, ending the whole pager.
        imageView.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                if(context instanceof Activity){
                    ((Activity)context).finish();
                }
            }
        });
        final ProgressBar spinner = (ProgressBar) v.findViewById(R.id.loading);
        final TextView originalPicture = (TextView) v.findViewById(R.id.large_img_original);
        isSecurity = getArguments().getBoolean("isSecurity");
        // Missing arguments give a null URL and an original flag of 0.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
        haveOriginal = getArguments() != null ? getArguments().getInt("haveOriginl") : 0;
        // The button is considered only for remote URLs; for local file URLs the view keeps its
        // layout visibility. It shows when an original exists, the message is known and its record
        // state is 0, meaning the original has not been fetched yet.
        if (imageUrl != null && !CommonUtils.startsWithIgnoreCase(imageUrl, ImageDownloader.Scheme.FILE.toString())) {
            originalPicture.setVisibility(haveOriginal == 1
                    && messageVO != null && messageVO.getRecordState() == 0 ? View.VISIBLE : View.GONE);
        }
        // Security chats get no long-press listener, so save, share and QR scanning are
        // unavailable there.
        if(!isSecurity){
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getActivity() == null) {
                    return false;
                }
                if (imageLoaded) {
                    showOperateDialog();
                }
                // Returning false leaves the long press unconsumed in every case.
                return false;
            }
        });}
        // Tapping hides the button, swaps in the original URL, reloads, and stores record state 1
        // in memory and the database, so the next opening loads the original directly through the
        // check below.
        originalPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                originalPicture.setVisibility(View.GONE);
                imageUrl = getOriginalImageUrl(imageUrl);
                loadImage(imageUrl, imageView, spinner,progressBar);
                if(messageVO != null){
                    messageVO.setRecordState(1);
                    SnapDBManager.getInstance(getActivity()).updateRecordState(messageVO.getBothId(), messageVO.getMid());
                }
            }
        });
        // Record state 1 means the original was fetched earlier, so it is loaded straight away
        // instead of the thumbnail URL.
        if(messageVO != null && messageVO.getRecordState() == 1){
            imageUrl = getOriginalImageUrl(imageUrl);
        }
        loadImage(imageUrl, imageView, spinner,progressBar);
        return v;
    }
    @Override
    public void onDestroy() {
        // Frees the bitmap decoded for QR recognition; it stays null if the dialog was never
        // opened.
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
        super.onDestroy();
    }
    
    /**
     * Builds the long-press menu: share and save each dismiss the dialog first, forward is hidden,
     * and the QR entry is shown only after a background scan finds a code.
     */
    public void showOperateDialog(){
        final Dialog dialog = new Dialog(getActivity(), R.style.long_click_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_operate);
        TextView save = (TextView) dialog.findViewById(R.id.image_operate_save);
        TextView share = (TextView) dialog.findViewById(R.id.image_operate_share);
        TextView forward = (TextView) dialog.findViewById(R.id.image_operate_forward);
        final TextView qrcodeView = (TextView) dialog.findViewById(R.id.image_operate_qrcode);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareImage();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveImage();
            }
        });
        forward.setVisibility(View.GONE);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
       
        // 在后台线程中识别图片中的二维码
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Decoding the full file and scanning it runs on a worker thread so the dialog
                    // appears at once; the result is posted back with runOnUiThread because views
                    // may only change on the main thread.
                    bitmap = BitmapFactory.decodeFile(localPath);
                    final com.google.zxing.Result qrResult = ImageUtils.decodeQrCode(bitmap);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // With no code found the QR entry is hidden, so the menu shows only
                            // save and share.
                            if (qrResult != null) {
                                qrcodeView.setVisibility(TextView.VISIBLE);
                                qrcodeView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        QrcodeHelper.handleQrResult(getActivity(), qrResult.toString());
                                    }
                                });
                            } else {
                                qrcodeView.setVisibility(TextView.GONE);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Copies the downloaded file into the image save folder under a millisecond timestamp name
     * with the original extension, for example "12345.png", then registers it with the gallery.
     */
    private void saveImage() {
        try {
                File parentFile = new File(AppConfig.getImageSaveDir().getAbsolutePath());
                if (!parentFile.exists()) { // 如果目录不存在
                    parentFile.mkdirs(); // 新建目录
                }

                File oldFile = new File(localPath);
                String imageName = System.currentTimeMillis() + "";
                String imageSuffix = ImageUtils.getImageExtension(oldFile.getAbsolutePath());
                final String newName = imageName + "." + imageSuffix;
                // Removes any file with the same name first, so the copy never collides with a
                // leftover.
                FileUtils.deleteFile(parentFile.getAbsolutePath() + File.separator + newName);
                boolean isCopy = FileUtils.copyFile(oldFile, parentFile.getAbsolutePath(), newName);
                if (isCopy) {
                    EventTracker.trackEvent("DOWNLOAD_FILE");
                    String fullPath = AppConfig.getImageSaveDir().getAbsolutePath();
                    ToastUtils.showToastOnUiThread(SnapApplication.appContext,
                            String.format(getString(R.string.qrcode_save_picture_path), fullPath));
                    try {
                        File newSavePath = new File(parentFile.getAbsolutePath(), newName);
                        // A gallery registration failure is only logged; the success toast has
                        // already been shown.
                        IntentUtils.insertImageToGallery(context, newSavePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                } else {
                    // Both a false copy result and any exception lead to the same failure toast.
                    ToastUtils.showToastOnUiThread(SnapApplication.appContext,
                            getString(R.string.qrcode_save_picture_failed));
                }
        } catch (Exception e) {
            ToastUtils.showToastOnUiThread(SnapApplication.appContext, getString(R.string.qrcode_save_picture_failed));
            e.printStackTrace();
        }

    }
    
    /**
     * Copies the downloaded file to "temp.<extension>" in the save folder and offers it through a
     * system chooser; each share overwrites the previous temp file of that extension.
     */
    private void shareImage() {
        try {
                File parentFile = new File(AppConfig.getImageSaveDir().getAbsolutePath());
                if (!parentFile.exists()) { // 如果目录不存在
                    parentFile.mkdirs(); // 新建目录
                }

                File oldFile = new File(localPath);
                String imageSuffix = ImageUtils.getImageExtension(oldFile.getAbsolutePath());
                final String newName = "temp" + "." + imageSuffix;
                FileUtils.deleteFile(parentFile.getAbsolutePath() + File.separator + newName);
                boolean isCopy = FileUtils.copyFile(oldFile, parentFile.getAbsolutePath(), newName);
                if (isCopy) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM,
                            FileUtils.getUriForFile(context, new File(parentFile.getAbsolutePath(), newName)));
                    share.setType("image/*");
                    startActivity(Intent.createChooser(share, getResources().getText(R.string.image_operate_share)));
                }
        } catch (Exception e) {
            // Share failures are only logged; the user gets no toast.
            e.printStackTrace();
        }
    }

    private  void loadImage(String imageUrl, final SubsamplingScaleImageView imageView, final ProgressBar spinner,final CircleProgressView progressBar) {
        if(imageUrl.startsWith("file://")) {
            String imagePath = imageUrl.replace("file://","");
            //判断本地文件是否存在
            File imageFile = new File(imagePath);
            if(imageFile.exists()){
                Glide.with(context).load(imageFile).downloadOnly(new ImageFileTarget() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        showLoadError(imageView, spinner,progressBar,StringResources.getString(R.string.pic_download));
                    }

                    @Override
                    public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {
                        try {
                            // localPath is set before onImageLoaded, so the dialog actions read
                            // the newly delivered file.
                            localPath = file.getAbsolutePath();
                            onImageLoaded(localPath, imageView, spinner, progressBar);
                        } catch (Exception e) {
                            showLoadError(imageView, spinner, progressBar, StringResources.getString(R.string.pic_download));
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                showLoadError(imageView, spinner, progressBar, StringResources.getString(R.string.pic_download));
            }
        } else {
            Glide.with(context).load(ImageLoadUtils.buildCookieGlideUrl(imageUrl)).downloadOnly(new ImageFileTarget() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    showLoadError(imageView, spinner,progressBar,StringResources.getString(R.string.pic_download));
                }

                @Override
                public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {
                    try {
                        localPath = file.getAbsolutePath();
                        onImageLoaded(localPath, imageView, spinner, progressBar);
                    } catch (Exception e) {
                        showLoadError(imageView, spinner, progressBar, StringResources.getString(R.string.pic_download));
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Marks the image as loaded, hides both progress indicators, sets zoom limits for this file,
     * then hands the file URI to the view with EXIF rotation applied.
     */
    private void onImageLoaded(String imagePath, final SubsamplingScaleImageView imageView, final ProgressBar spinner,final CircleProgressView progressBar) {
        imageLoaded = true;
        progressBar.setValue(100);
        spinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        configureScale(imagePath,imageView);
        imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        imageView.setImage(ImageSource.uri(Uri.fromFile(new File(imagePath))));
    }
    
    /**
     * Hides both indicators, toasts only while attached to an activity, and shows a placeholder
     * drawable so the view is not left blank.
     */
    private void showLoadError(SubsamplingScaleImageView imageView, final ProgressBar spinner,final CircleProgressView progressBar,String msg) {
        spinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if(getActivity()!=null){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
        }
        imageView.setImage(ImageSource.resource(R.drawable.msg_image_default));
    }
    
    /**
     * Cases are checked in order: tall, wide, narrower than the screen, otherwise defaults. Tall
     * images start at the top, fitted to screen width, and zoom up to twice that. Wide images keep
     * the defaults but double-tap to fill the screen height. Narrow images use a custom minimum
     * equal to the width-fit scale.
     */
    private void configureScale(String imagePath, SubsamplingScaleImageView imageView) {
        if (ImageUtils.isTallImage(context, imagePath)) {
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
            imageView.setMinScale(ImageUtils.scaleToScreenWidth(context, imagePath));
            imageView.setMaxScale(ImageUtils.doubleScaleToScreenWidth(context, imagePath));
            imageView.setDoubleTapZoomScale(ImageUtils.doubleScaleToScreenWidth(context, imagePath));
        } else {
            boolean isWide = ImageUtils.isWideImage(context, imagePath);
            boolean isNarrow = ImageUtils.isNarrowerThanScreen(context, imagePath);
            if (isWide) {
                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                imageView.setMinScale(ImageUtils.MIN_SCALE);
                imageView.setMaxScale(ImageUtils.MAX_SCALE);
                imageView.setDoubleTapZoomScale(ImageUtils.scaleToScreenHeight(context, imagePath));
            } else if (isNarrow) {
                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                imageView.setMinScale(ImageUtils.scaleToScreenWidth(context, imagePath));
                imageView.setMaxScale(ImageUtils.doubleScaleToScreenWidth(context, imagePath));
                imageView.setDoubleTapZoomScale(ImageUtils.doubleScaleToScreenWidth(context, imagePath));
            } else {
                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                imageView.setMinScale(ImageUtils.MIN_SCALE);
                imageView.setMaxScale(ImageUtils.MAX_SCALE);
                imageView.setDoubleTapZoomScale(ImageUtils.MID_SCALE);
            }
        }
    }
    
    /**
     * Keeps only the last path segment without its query, e.g. "a/b/img1.jpg?t=5" gives
     * "img1.jpg", and builds the original-size URL from that name.
     */
    public static String getOriginalImageUrl(String url) {
        String fileUrl[] = url.split("/");
        return ImUrls.getOriginalImageUrl(fileUrl[fileUrl.length - 1].split("\\?")[0]);
    }
}
