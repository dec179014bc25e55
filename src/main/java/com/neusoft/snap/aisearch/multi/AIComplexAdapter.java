/*
 * Binds the flat row list built by AIComplexActivity into a RecyclerView, using each row's show
 * type as its view type. Type 1 inflates a section header holding only the name; any other value
 * inflates a clickable result row. Result rows pick their icon by aiType: a fixed article icon for
 * 103, a group avatar URL for 102, and a small user avatar URL for 101 and 104, loaded through the
 * shared ImageLoader with one of two option sets. The adapter is the click listener for every
 * result row. onBindViewHolder stores the row's AIComplexVO as the tag of the item_ai_root view,
 * and onClick reads the tag of the clicked view to decide what to open.
 */
package com.neusoft.snap.aisearch.multi;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.aisearch.AiSearchHelper;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 综合结果页面
 */
public class AIComplexAdapter extends RecyclerView.Adapter<AIComplexAdapter.ComplexBaseViewHolder> implements View.OnClickListener {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<AIComplexVO> items;
    private DisplayImageOptions personOptions;
    private DisplayImageOptions groupOptions;

    private Context context;
    private LayoutInflater inflater;

    public AIComplexAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Both option sets show one placeholder while loading, for an empty URI and on failure.
        // Both cache in memory and on disk and decode at power-of-two sample sizes in RGB_565 to
        // keep memory low. They differ only in the placeholder drawable.
        groupOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_ai_multiple_group_icon)
                .showImageForEmptyUri(R.drawable.chat_ai_multiple_group_icon)
                .showImageOnFail(R.drawable.chat_ai_multiple_group_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        personOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Replaces the whole list by reference and redraws every row.
     */
    public void setData(List<AIComplexVO> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ComplexBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ComplexBaseViewHolder viewHolder;
        // The view type is the row's show type from getItemViewType, so any value other than 1
        // gets a result row.
        if (viewType == 1) {
            viewHolder = new ComplexHeadViewHolder(inflater.inflate(R.layout.groups_list_head, parent, false));
        } else {
            View view = inflater.inflate(R.layout.item_ai_multi_result_layout, parent, false);
            // Only result rows get the click listener; header rows ignore taps.
            view.setOnClickListener(this);
            viewHolder = new ComplexItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ComplexBaseViewHolder holder, int position) {
        final AIComplexVO complexVO = items.get(position);
        // Branching on the show type again matches the holder class made in onCreateViewHolder, so
        // the casts below hold as long as getItemViewType returns the same show type.
        if (complexVO.getShowType() == 1) {
            ((ComplexHeadViewHolder) holder).groupHeadName.setText(complexVO.getName());
        } else {
            ComplexItemViewHolder viewHolder = (ComplexItemViewHolder) holder;
            // The tag is how onClick later recovers which row was tapped, since one listener
            // serves all rows.
            viewHolder.rootView.setTag(complexVO);
            if (complexVO.getAiType() == 103) {
                viewHolder.avatarView.setImageResource(R.drawable.chat_ai_ohwyaa_article_icon);
            } else if (complexVO.getAiType() == 102) {
                imageLoader.displayImage(ImUrls.getDiscussionGroupAvatarUrl(complexVO.getId()),
                        viewHolder.avatarView, groupOptions);
            } else if (complexVO.getAiType() == 101 || complexVO.getAiType() == 104) {
                imageLoader.displayImage(ImUrls.getSmallAvatarUrl(complexVO.getId()),
                        viewHolder.avatarView, personOptions);
            }
            viewHolder.nameView.setText(complexVO.getName());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getShowType();
    }

    @Override
    public int getItemCount() {
        // A null list, as before setData is called, counts as zero rows, so onBindViewHolder is
        // not reached.
        return items == null ? 0 : items.size();
    }

    /**
     * Common base type so the adapter's single generic parameter covers both header and result
     * holders.
     */
    static class ComplexBaseViewHolder extends RecyclerView.ViewHolder {

        public ComplexBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class ComplexHeadViewHolder extends ComplexBaseViewHolder {
        TextView groupHeadName;

        public ComplexHeadViewHolder(View itemView) {
            super(itemView);
            groupHeadName = (TextView) itemView.findViewById(R.id.group_head_name);
        }
    }

    static class ComplexItemViewHolder extends ComplexBaseViewHolder {
        View rootView;
        CircleImageView avatarView;
        TextView nameView;

        public ComplexItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_ai_root);
            avatarView = (CircleImageView) itemView.findViewById(R.id.item_ai_avatar);
            nameView = (TextView) itemView.findViewById(R.id.item_ai_name);
        }
    }

    /**
     * Dispatches on aiType. Articles first fetch a URL token, then open the blog URL in
     * H5AppActivity. Groups open the group detail with the fields copied in buildItems. Experts
     * and contacts go through a permission check first. A click on a view with no AIComplexVO tag
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        final AIComplexVO complexVO = (AIComplexVO) v.getTag();
        if (complexVO != null) {
            //文章
            if(complexVO.getAiType() == 103){
                TokenUtils.getToken(new TokenUtils.TokenCallback() {
                    @Override
                    public void onGetTokenSuccess(String urlToken) {
                        // The token is joined to the stored blog URL with a literal "&", and the
                        // row name becomes the page title.
                        H5AppActivity.gotoActivity(context, complexVO.getBlogUr() + "&urlToken=" + urlToken, complexVO.getName());
                    }
                    @Override
                    public void onGetTokenFailed(String urlToken) {
                    }
                    @Override
                    public void onStart() {
                    }
                });
            } else if (complexVO.getAiType() == 102) {
                MessageUtils.openGroupDetail(context, complexVO.isBelongFlag(), complexVO.getId(), complexVO.getGroupTyp(), complexVO.getName(), complexVO.getCreatorId(),
                        ImUrls.getDiscussionGroupAvatarUrl(complexVO.getId()));
            } else if (complexVO.getAiType() == 101 || complexVO.getAiType() == 104) {
                String userId = complexVO.getId();
                openContactDetail(userId);
                // 清除头像缓存
                SnapUtils.clearImageCache(ImUrls.getSmallAvatarUrl(userId));
            }
        }

    }

    /**
     * 打开联系人页面
     *
     * @param userId userid
     */
    private void openContactDetail(final String userId) {
        // The contact detail opens only when the permission check reports isAuth true. A denial
        // shows a permission toast through the application context, and a failed check shows the
        // network error toast.
        AiSearchHelper.checkContactPermission(userId, new AiSearchHelper.AiSearchCallback() {
            @Override
            public void onResult(boolean isAuth) {
                if (isAuth) {
                    ContactHelper.ContactDetailParams detailParams = new ContactHelper.ContactDetailParams();
                    detailParams.setUserId(userId);
                    ContactHelper.openContactDetail(context, detailParams);
                } else {
                    ToastUtils.showToastRes(SnapApplication.appContext,
                            R.string.ai_contact_permission_denied);
                }
            }
            @Override
            public void onFailure() {
                ToastUtils.showToastOnUiThread(context,
                        context.getString(R.string.network_error));
            }
        });
    }


}
