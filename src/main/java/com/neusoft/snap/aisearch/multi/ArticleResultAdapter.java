/*
 * Shows a list of articles for MultiResultActivity, each row with a fixed article icon and the
 * blog title. The adapter is the click listener of every row, and onBindViewHolder puts the
 * AIArticleVO into the tag of the item_ai_root view. onClick reads the clicked view's tag, fetches
 * a URL token, and opens the blog URL with the token appended in H5AppActivity.
 */
package com.neusoft.snap.aisearch.multi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.views.CircleImageView;

import java.util.List;

public class ArticleResultAdapter extends RecyclerView.Adapter<ArticleResultAdapter.ArticleViewHolder> implements View.OnClickListener {
    private List<AIArticleVO> articles;

    private Context context;
    private LayoutInflater inflater;

    public ArticleResultAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list by reference and redraws all rows; a null list shows nothing.
     */
    public void setData(List<AIArticleVO> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ai_multi_result_layout, parent, false);
        view.setOnClickListener(this);
        ArticleViewHolder holder = new ArticleViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        final AIArticleVO article = articles.get(position);
        holder.rootView.setTag(article);
        // Articles carry no image, so every row uses the same drawable and no image loader is
        // involved.
        holder.avatarView.setImageResource(R.drawable.chat_ai_ohwyaa_article_icon);
        holder.nameView.setText(article.getBlogTitle());
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CircleImageView avatarView;
        TextView nameView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_ai_root);
            avatarView = (CircleImageView) itemView.findViewById(R.id.item_ai_avatar);
            nameView = (TextView) itemView.findViewById(R.id.item_ai_name);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on a view without an article tag is ignored.
        final AIArticleVO article = (AIArticleVO) v.getTag();
        if (article != null) {
            TokenUtils.getToken(new TokenUtils.TokenCallback() {
                @Override
                public void onGetTokenSuccess(String urlToken) {
                    // The token is joined to the stored URL with a literal "&", and the blog title
                    // becomes the page title.
                    H5AppActivity.gotoActivity(context, article.getBlogUrl() + "&urlToken=" + urlToken, article.getBlogTitle());
                }
                @Override
                public void onGetTokenFailed(String urlToken) {
                }
                @Override
                public void onStart() {
                }
            });
        }
    }
}
