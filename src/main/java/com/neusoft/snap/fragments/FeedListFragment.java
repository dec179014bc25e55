/*
 * Pages are loaded through loadFeeds. onCreateView and pull to refresh call it for page 1, and
 * load more calls it for currentPage + 1. A successful reply with result "0" clears feeds on page
 * 1 or appends otherwise, records the page as currentPage and notifies FeedAdapter, which reads
 * the same feeds list. Both refresh and load-more indicators are stopped on every reply, and a
 * published feed is added locally without a reload.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.feed.ReleaseTrendsActivity;
import com.neusoft.snap.reponse.FeedListReponse;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.mention.MentionActionHandler;
import com.neusoft.snap.utils.mention.MentionTextHighlighter;
import com.neusoft.snap.vo.FeedListVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 工作圈: the feeds the user may see (only those of one #topic# when the "topic" argument is set),
 * 20 a page, with pull to refresh and load more. Publish opens ReleaseTrendsActivity; the feed it
 * returns (result -10, extra "feedListVO") is put on top.
 */
public class FeedListFragment extends NmafBaseFragment implements XListView.XListViewListener {
    /**
     * Request code matched in onActivityResult to pick out the publish screen's result.
     */
    private static final int REQUEST_RELEASE = 1;
    /**
     * Shared by the fragment and FeedAdapter; final, so both always use the same list.
     */
    private final ArrayList<FeedListVO> feeds = new ArrayList<FeedListVO>();
    private XListView listView;
    private FeedAdapter adapter;
    /**
     * Last page loaded with success; it changes only inside a successful reply, so a failed
     * load-more retries the same page.
     */
    private int currentPage = 1;

    public static FeedListFragment newInstance(String topic) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle args = new Bundle();
        args.putString("topic", topic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feed_list, container, false);
        listView = (XListView) root.findViewById(R.id.feed_listview);
        adapter = new FeedAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        root.findViewById(R.id.feed_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ReleaseTrendsActivity.class), REQUEST_RELEASE);
            }
        });
        // Runs on every view creation, so a recreated view starts again from page 1.
        loadFeeds(1);
        return root;
    }

    @Override
    public void onRefresh() {
        loadFeeds(1);
    }

    @Override
    public void onLoadMore() {
        // Example: after pages 1 and 2 succeed, currentPage is 2 and this asks for page 3.
        loadFeeds(currentPage + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, or a null Intent, leaves the list unchanged.
        if (requestCode == REQUEST_RELEASE && resultCode == -10 && data != null) {
            // Index 0 puts the new feed first; a later refresh to page 1 replaces it with server
            // data.
            feeds.add(0, (FeedListVO) data.getSerializableExtra("feedListVO"));
            adapter.notifyDataSetChanged();
        }
    }

    private void loadFeeds(final int page) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("size", "20");
        // Fragments made without newInstance have no arguments and so send no topic.
        if (getArguments() != null) {
            params.put("topic", getArguments().getString("topic"));
        }
        RequestHelper.getFromServer("microblog/obtain/feeds", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Both indicators are stopped because this handler does not know whether a refresh
                // or a load-more started it.
                listView.stopRefresh();
                listView.stopLoadMore();
                FeedListReponse feedList = new FeedListReponse();
                feedList.parseJson(response);
                // On a result other than "0" the server message is shown, and feeds and
                // currentPage stay as they were.
                if (!TextUtils.equals("0", feedList.getResult())) {
                    ToastUtils.showToastOnUiThread(context, feedList.getMsg());
                    return;
                }
                // Page 1 replaces the list; later pages append. Example: with 20 feeds shown, a
                // full page 2 brings feeds to 40 and currentPage to 2.
                if (page == 1) {
                    feeds.clear();
                }
                feeds.addAll(feedList.getFeedList());
                currentPage = page;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                // Failure leaves the list and currentPage untouched and shows a generic message.
                listView.stopRefresh();
                listView.stopLoadMore();
                ToastUtils.showToastOnUiThread(context, getString(R.string.getdataunsuccess));
            }
        });
    }

    /**
     * Inner class, so it reads the enclosing fragment's feeds directly; the item id is the
     * position.
     */
    private class FeedAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ImageLoader imageLoader = ImageLoader.getInstance();

        FeedAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return feeds.size();
        }

        @Override
        public Object getItem(int position) {
            return feeds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: only a missing row is inflated, and every field is set again below,
            // so no old data remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_feed_list, parent, false);
            }
            FeedListVO feed = feeds.get(position);
            imageLoader.displayImage(ImUrls.getSmallAvatarUrl(feed.getUserId()), (ImageView) convertView.findViewById(R.id.feed_item_avatar));
            ((TextView) convertView.findViewById(R.id.feed_item_name)).setText(feed.getUserName());
            // createTime is ms from the server, or the release screen's "刚刚" for a post just made.
            String time = feed.getCreateTime();
            ((TextView) convertView.findViewById(R.id.feed_item_time)).setText(TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time) ? time
                    : com.neusoft.snap.utils.DateFormatter.formatDateTime(Long.valueOf(time), new java.text.SimpleDateFormat(getString(R.string.team_group_meeting_data))));
            ((TextView) convertView.findViewById(R.id.feed_item_scope)).setText(feed.getScopeName());
            ((TextView) convertView.findViewById(R.id.feed_item_support_num)).setText(feed.getSupportAmount());
            ((TextView) convertView.findViewById(R.id.feed_item_comment_num)).setText(feed.getCommentAmount());
            TextView contentView = (TextView) convertView.findViewById(R.id.feed_item_content);
            contentView.setText(feed.getContent());
            // Given both the view and the raw content, with the shared MentionActionHandler
            // instance.
            MentionTextHighlighter.highlight(contentView, feed.getContent(), MentionActionHandler.getInstance());
            ImageView imageView = (ImageView) convertView.findViewById(R.id.feed_item_image);
            // Visibility is set on each bind because a recycled row may come from a feed that had
            // an image.
            imageView.setVisibility(TextUtils.isEmpty(feed.getMthumbnailUrl()) ? View.GONE : View.VISIBLE);
            imageLoader.displayImage(feed.getMthumbnailUrl(), imageView);
            return convertView;
        }
    }
}
