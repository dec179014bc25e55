/*
 * Shows a centered error text and, when tapped, opens the system wireless settings screen. The
 * whole view is the click target, and if that screen cannot be started the tap simply does
 * nothing.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;

/** "Network unavailable" banner; a tap opens the system network settings. */
public class NetworkStatusView extends TextView {

    public NetworkStatusView(Context context) {
        this(context, null);
    }

    public NetworkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.network_error);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK is needed because getContext() need not be an Activity,
                // and starting an activity from a non-Activity context without this flag throws.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Any failure here, such as no activity handling the wireless settings action,
                    // is swallowed so that the tap never crashes the app.
                    getContext().startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
    }
}
