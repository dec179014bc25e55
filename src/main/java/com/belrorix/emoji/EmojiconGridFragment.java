/*
 * Shows the list from EmojiconHandler.getCustomEmojis as a grid of icons. A tapped item is
 * reported to the hosting activity, but only when that activity implements
 * OnEmojiconClickedListener; otherwise taps do nothing.
 */
package com.belrorix.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrorix.emoji.emoji.Emojicon;

/** Grid of the custom emojis; a tap goes to the activity's OnEmojiconClickedListener. */
public class EmojiconGridFragment extends Fragment {

    /**
     * The host activity implements this; nothing registers it, because the fragment checks the
     * activity's type on every tap.
     */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(EmojiResources.LayoutResources.emojicon_grid, container, false);
        GridView grid = (GridView) view.findViewById(EmojiResources.IdResources.Emoji_GridView);
        // Resource id 0 is passed because getView is overridden and inflates emojicon_item itself.
        // The list shown is the cached static one from EmojiconHandler.
        grid.setAdapter(new ArrayAdapter<Emojicon>(getActivity(), 0, EmojiconHandler.getCustomEmojis(getActivity())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled item views are reused, so only the icon has to be reset for each
                // position.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(EmojiResources.LayoutResources.emojicon_item, parent, false);
                }
                ((ImageView) convertView.findViewById(EmojiResources.IdResources.emojicon_icon)).setImageResource(getItem(position).getIcon());
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The check runs on each tap, so a host that lacks the interface simply ignores
                // taps. getItemAtPosition returns the adapter's Emojicon.
                if (getActivity() instanceof OnEmojiconClickedListener) {
                    ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
                }
            }
        });
        return view;
    }
}
