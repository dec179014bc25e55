/*
 * Shows a dialog anchored to the bottom of the screen with three meeting-type choices and reports
 * the one picked to a listener. The caller sets the first choice's code and label through
 * setMeetingType, and a listener through setListener, before the dialog is created. That order
 * matters because onCreateDialog inflates the layout, binds the three text views and writes the
 * label into the first one at that point. A tap on any choice reports a name and code pair and
 * then dismisses the dialog. The first pair comes from the stored fields; the other two are fixed
 * as codes 4 and 5.
 */
package com.neusoft.snap.meetinggroup.createmeetinggroup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;

public class MeetingTypeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Code reported for the first choice. setMeetingType sets it to "1" for empty input and
     * otherwise stores the caller's value as given.
     */
    private String meetingType;
    private String meetingTypeName;

    private TextView sanhuiText;

    private TextView zuzhiText;

    private TextView minzhuText;

    private OnMeetingTypeListener listener;

    /**
     * 设置会议类型
     */
    public void setMeetingType(String meetingType) {
        // Null or empty input falls back to code 1 and its label. Codes 1 to 3 each map to a fixed
        // label. Any other code is stored as given, while meetingTypeName keeps whatever it held
        // before, which is null on a fresh dialog.
        if (TextUtils.isEmpty(meetingType)) {
            this.meetingType = "1";
            this.meetingTypeName = "\u652f\u90e8\u515a\u5458\u5927\u4f1a";
        } else {
            this.meetingType = meetingType;
            switch (meetingType) {
                case "1":
                    this.meetingTypeName = "\u652f\u90e8\u515a\u5458\u5927\u4f1a";
                    break;
                case "2":
                    this.meetingTypeName = "\u515a\u652f\u90e8\u59d4\u5458\u4f1a";
                    break;
                case "3":
                    this.meetingTypeName = "\u515a\u5c0f\u7ec4\u4f1a";
                    break;
            }
        }
    }

    public void setListener(OnMeetingTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_meet_type, null);
        dialog.setContentView(dialogContent);
        // A tap outside closes the dialog without calling the listener, since only onClick reports
        // a choice.
        dialog.setCanceledOnTouchOutside(true);

        // Views are bound before clicks because bindClicks uses the fields that bindViews fills.
        bindViews(dialogContent);
        bindClicks();

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Bottom gravity with full width makes the dialog sit as a sheet along the screen's
            // lower edge.
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }

        return dialog;

    }

    private void bindClicks() {
        sanhuiText.setOnClickListener(this);
        zuzhiText.setOnClickListener(this);
        minzhuText.setOnClickListener(this);
    }

    private void bindViews(View dialogContent) {
        sanhuiText = (TextView) dialogContent.findViewById(R.id.meet_type_sanhui);
        zuzhiText = (TextView) dialogContent.findViewById(R.id.meet_type_zuzhi);
        minzhuText = (TextView) dialogContent.findViewById(R.id.meet_type_minzhu);
        // Only the first choice takes its text from code; the other two keep the text set in the
        // layout. The label is read once here, so calling setMeetingType after creation does not
        // change the shown text, though onClick then reports the new values.
        sanhuiText.setText(meetingTypeName);
    }

    @Override
    public void onClick(View view) {
        // With no listener the tap still dismisses the dialog, and the choice is dropped.
        if (listener != null) {
            switch (view.getId()) {
                case R.id.meet_type_sanhui:
                    listener.onMeetingTypeSelected(meetingTypeName, meetingType);
                    break;
                case R.id.meet_type_zuzhi:
                    listener.onMeetingTypeSelected("\u7ec4\u7ec7\u751f\u6d3b\u4f1a", "4");
                    break;
                case R.id.meet_type_minzhu:
                    listener.onMeetingTypeSelected("\u6c11\u4e3b\u751f\u6d3b\u4f1a", "5");
                    break;
            }
        }
        dismiss();
    }

    /**
     * 选择会议类型的监听
     */
    public interface OnMeetingTypeListener {
        /**
         * typeName is the display label and type is the code as a string, for example "4" for the
         * second choice.
         */
        void onMeetingTypeSelected(String typeName, String type);
    }
}
