/*
 * Hosts an emoji keyboard. It places an EmojiconGridFragment as a child fragment in the
 * emojis_pager container. Backspace taps are forwarded to the host activity when it implements
 * OnEmojiconBackspaceClickedListener. The static input and backspace helpers apply a picked emoji
 * or a delete key to an EditText, for the host's listener callbacks to call.
 */
package com.belrorix.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrorix.emoji.emoji.Emojicon;

/** Emoji keyboard: the emoji grid and a backspace key. */
public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle args = new Bundle();
        args.putBoolean("useSystemDefaults", useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(EmojiResources.LayoutResources.emojicons, container, false);
        // This runs only on a fresh creation. After a restore the child fragment manager brings
        // the grid back itself, and replacing it again would rebuild it needlessly.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(EmojiResources.IdResources.emojis_pager, new EmojiconGridFragment()).commit();
        }
        view.findViewById(EmojiResources.IdResources.emojis_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on each tap, so a host that doesn't implement the interface
                // ignores backspace.
                if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                    ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
                }
            }
        });
        return view;
    }

    public static void input(EditText editText, Emojicon emojicon) {
        // A negative selection (no cursor) is clamped to 0, so the emoji goes at the start. min
        // and max order a backwards selection, e.g. start 5 and end 2 replaces chars 2 to 5.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    public static void backspace(EditText editText) {
        // Sends a single key-down of KEYCODE_DEL, which the EditText's key handling treats like
        // one backspace press.
        editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }
}
