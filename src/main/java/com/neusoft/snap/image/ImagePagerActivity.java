/*
 * Hosts a swipeable, full-screen pager of ImageDetailFragment pages. onCreate makes the window
 * full-screen, reads the intent extras, then builds the adapter, so loadIntentExtras must finish
 * first because the adapter captures imageUrls and position. When opened from a chat, the passed
 * URLs are replaced by every image message of that conversation from the local database, and the
 * start page becomes the tapped image's index. The adapter gives each page its URL, original-image
 * flag and message by index.
 */
package com.neusoft.snap.image;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.WindowManager;

import com.neusoft.libuicustom.HackyViewPager;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.vo.MessageVO;
import com.statusbar.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends NmafFragmentActivity {

    private HackyViewPager viewPager;
    private int position;
    private String[] imageUrls = {};
    /**
     * Per-page original flags, index-aligned with imageUrls; 1 marks an available original.
     */
    private int[] originalImageArray;
    /**
     * Messages paired by index with imageUrls; each page gets the one at its position.
     */
    private ArrayList<MessageVO> messageList;
    private boolean imageFromChat = false;
    private boolean securityChat;
    private String targetId;
    private String messageType;
    private String imageUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 19 the navigation bar is hidden by hideBottomUIMenu; from 19 on, the status
        // bar is made translucent instead.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT < 19) {
            hideBottomUIMenu();
        } else {
            StatusBarHelper.setTranslucent(getActivity(), 0);
        }
        setContentView(R.layout.activity_image_pager);
        loadIntentExtras(savedInstanceState);
        setupViewPager();
    }

    private void loadIntentExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.hasExtra("ORINAL_IMAGE_ARRAY")) {
            originalImageArray = intent.getIntArrayExtra("ORINAL_IMAGE_ARRAY");
        }
        if (intent.hasExtra("securityChat")) {
            securityChat = getIntent().getBooleanExtra("securityChat", false);
            // FLAG_SECURE keeps screenshots and insecure displays from capturing the window during
            // security chats.
            if (securityChat) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        if (intent.hasExtra("MESSAGE_INFO")) {
            messageList = intent.getParcelableArrayListExtra("MESSAGE_INFO");
        }
        if(intent.hasExtra("image_from_chat")) {
            imageFromChat = intent.getBooleanExtra("image_from_chat",false);
            targetId = intent.getStringExtra("targetId");
            messageType = intent.getStringExtra("messageType");
            imageUrl = intent.getStringExtra("image_url");
        }
        imageUrls = intent.getStringArrayExtra("image_urls");
        position = intent.getIntExtra("position", 0);

        // For chats the whole image history is reloaded, so the pager can swipe through all of the
        // conversation's images, not just those passed in.
        if(imageFromChat) { //从聊天界面进入
            String sessionBothId= MessageUtils.getChatKeyByType(targetId,messageType);
            messageList = (ArrayList)SnapDBManager.getInstance(SnapApplication.getInstance()).getMessagesByMediaType(sessionBothId, messageType, "image");
            List<ReceivedMessageBodyBean> contents = MessageUtils.getMessageBodies(messageList);
            // With no message bodies the method returns early, keeping the intent's URLs and
            // skipping the saved-position restore below.
            if(contents == null || contents.isEmpty())
                return;
            List<String> sortedUrlsList = MessageUtils.getImageUrls(contents);
            // indexOf gives the tapped URL's index within the sorted list; it is -1 when that URL
            // is absent.
            position = sortedUrlsList.indexOf(imageUrl);
            imageUrls = sortedUrlsList.toArray(new String[sortedUrlsList.size()]);
            originalImageArray = MessageUtils.getOriginalImageFlags(contents);
        }

        // A saved page from a re-created activity overrides any position computed above.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("STATE_POSITION");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the page being viewed so re-creation resumes there rather than at the intent's
        // position.
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    public void setupViewPager() {
        /* 设置viewpager的相关逻辑,例如设置adapter */
        viewPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < 19) {
            hideBottomUIMenu();
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        String[] urls;

        ImagePagerAdapter(FragmentManager fm, String[] urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A missing "image_urls" extra leaves urls null, which shows an empty pager instead of
            // failing.
            if (this.urls == null) {
                return 0;
            }
            return urls.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The original flag defaults to 0 when the array is missing or too short, e.g. a
            // two-element array gives 0 for position 3.
            ImageDetailFragment fragment = ImageDetailFragment.newInstance(
                    urls[position],
                    originalImageArray == null || originalImageArray.length <= position ? 0 : originalImageArray[position],
                    securityChat);
            if(messageList != null && messageList.size() > position){
                fragment.setMessageVO(messageList.get(position));
            }
            return fragment;
        }
    }
}
