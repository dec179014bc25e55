/*
 * Shows a strip of local image paths, each with a check box, in a RecyclerView. The selection is a
 * map from adapter position to path. A tap toggles that position and hands the same live map to
 * the listener every time. Because the keys are positions, the map matches the list only as long
 * as the paths keep their order.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.neusoft.newTimeBuildParty.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/** Strip of recent photos; ticking one reports the whole selection (position to path). */
public class ChatPhotoAdapter extends RecyclerView.Adapter<ChatPhotoAdapter.Holder> {

    public interface ChatPhotoSelectListener {
        void onPhotosSelected(HashMap<Integer, String> selected);
    }

    private final Context context;
    private final ArrayList<String> paths;
    /**
     * The same map object is passed to the listener on every change, so a listener that keeps it
     * sees later ticks as well.
     */
    private final HashMap<Integer, String> selected = new HashMap<>();
    private ChatPhotoSelectListener listener;

    public ChatPhotoAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setOnPhotoSelectListener(ChatPhotoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_chat_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final String path = paths.get(position);
        ImageLoader.getInstance().displayImage("file://" + path, holder.image);
        // Set on every bind because recycled holders keep the previous item's check state.
        holder.check.setChecked(selected.containsKey(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of the captured bind position, which
                // may be stale.
                int pos = holder.getAdapterPosition();
                // remove returns null only when the position was not selected, and then the path
                // is added. A first tap on item 3 gives {3=path}, and a second tap empties the map
                // again.
                if (selected.remove(pos) == null) selected.put(pos, path);
                holder.check.setChecked(selected.containsKey(pos));
                if (listener != null) listener.onPhotosSelected(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_photo);
            check = (CheckBox) view.findViewById(R.id.cb_photo);
        }
    }
}
