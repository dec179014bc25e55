/*
 * Builds a modal dialog with a title, a progress bar and a Cancel button. The constructor binds
 * them through ViewHolder, and getProgressBar hands the bar to callers, who update the progress
 * themselves. A Cancel click dismisses the dialog and then runs the optional cancelListener.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ProgressDialog对话框，该类表示一个带进度的对话框，可用于应用升级等操作。
 * <p/>
 * 
 * 
 * 
 * <pre>
 * final ProgressDialog dialog = new ProgressDialog(getContext());
 * dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
 *     @Override
 *     public void onCancel(DialogInterface dialog) {
 *         // 用户点击取消后的业务逻辑
 * 
 *     }
 * });
 * dialog.setCancelListener(new View.OnClickListener() {
 *     @Override
 *     public void onClick(View v) {
 *         // 用户点击取消后的业务逻辑
 *     }
 * });
 * ProgressBar bar = dialog.getProgressBar();
 * dialog.setTitle(&quot;Progress Bar demo&quot;);
 * dialog.show();
 * new Thread(new Runnable() {
 *     @Override
 *     public void run() {
 *         while(true) {
 *             // 下面的语句就是为了感受动画，去掉也无妨
 *             bar.setProgress(bar.getProgress()+1);
 *             try {
 *                 Thread.sleep(100);
 *             } catch (InterruptedException e) {
 *                 e.printStackTrace();
 *             }
 *         }
 *     }
 * }).start();
 * </pre>
 * 
 * 
 * 
 */
public class ProgressDialog extends Dialog {

    final ViewHolder holder = new ViewHolder();

    /**
     * Left null, Cancel only dismisses the dialog.
     */
    View.OnClickListener cancelListener = null;

    public ProgressDialog(Context context) {
        super(context, R.style.snap_confirm_dialog);
        // This must come before setContentView; with the window title removed, setTitle writes
        // into the layout's title view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.snap_progress_dialog, null);
        holder.bindViews(contentView);
        setContentView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCancelListener(View.OnClickListener l) {
        this.cancelListener = l;
    }

    @Override
    public void setTitle(int titleId) {
        this.setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        holder.titleView.setText(title);
    }

    /**
     * Returns the bound bar itself, so progress set on it shows directly in the dialog.
     */
    public ProgressBar getProgressBar() {
        return holder.progressBar;
    }

    class ViewHolder implements View.OnClickListener {

        ProgressBar progressBar;

        Button cancelButton;

        TextView titleView;

        /**
         * Only the Cancel button gets a click listener. The title and progress bar are bound so
         * the dialog's setters and getter can reach them.
         */
        public void bindViews(View contentView) {
            cancelButton = (Button) contentView.findViewById(R.id.btnCancel);
            titleView = (TextView) contentView.findViewById(R.id.tvTitle);
            cancelButton.setOnClickListener(this);
            progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar1);
        }

        @Override
        public void onClick(View view) {
            if (view.equals(cancelButton)) {
                // The button calls dismiss, not cancel, so an OnCancelListener set on the dialog
                // does not fire from it. The dismiss happens before cancelListener runs.
                ProgressDialog.this.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
            }

        }
    }

}
