/*
 * Builds a modal alert dialog with a title, a message and a single OK button, inflated from one
 * layout whose views ViewHolder binds in the constructor. The setters write text into those views.
 * A click on OK runs the optional listener and then dismisses the dialog.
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
import android.widget.TextView;

/**
 * 提示对话框，包含标题、提示信息及一个确定按钮。窗口标题和按钮文字都可以自定义显示。 按钮的点击侦听器可以自定义，点击后关闭对话框。
 * 
 */
public class MessageDialog extends Dialog {

    final ViewHolder holder = new ViewHolder();

    /**
     * Left null, the OK button only dismisses the dialog.
     */
    View.OnClickListener okListener = null;

    public MessageDialog(Context context) {
        super(context, R.style.snap_confirm_dialog);
        // This must come before setContentView; with the window title removed, titles go only to
        // the layout's own title view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.snap_alert_dialog, null);
        contentView.setMinimumWidth(context.getResources().getDimensionPixelSize(
                R.dimen.width_context_dialog_row));
        holder.bindViews(contentView);
        setContentView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOkListener(View.OnClickListener l) {
        this.okListener = l;
    }

    @Override
    public void setTitle(int titleId) {
        this.setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Both setTitle overloads end here, because the int overload resolves the string and
        // delegates to this one.
        holder.titleView.setText(title);
    }

    /**
     * 设置确认效果的提示内容
     * 
     * @param content
     *            确认效果的提示内容
     */
    public void setContent(String content) {
        // Replaces the message text, which bindViews clears to an empty string when the dialog is
        // created.
        holder.contentView.setText(content);
    }

    /**
     * 设置确定按钮的显示文字
     * 
     * @param resId
     *            string的资源ID
     */
    public void setButtonText(int resId) {
        this.setButtonText(getContext().getString(resId));
    }

    /**
     * 设置确定按钮的显示文字
     * 
     * @param text
     */
    public void setButtonText(String text) {
        holder.okButton.setText(text);
    }

    class ViewHolder implements View.OnClickListener {
        Button okButton;
        TextView contentView;
        TextView titleView;

        /**
         * Binds only the OK button as clickable, so this holder's onClick only ever receives
         * clicks from that button.
         */
        public void bindViews(View view) {

            okButton = (Button) view.findViewById(R.id.btnOk);
            contentView = (TextView) view.findViewById(R.id.tvContent);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            okButton.setOnClickListener(this);
            // 用户自定义参数
            contentView.setText("");
        }

        @Override
        public void onClick(View view) {
            // The listener runs before dismiss, so it can still read the dialog's views. A click
            // from any other view is ignored.
            if (view.equals(okButton)) {
                if (okListener != null) {
                    okListener.onClick(view);
                }
                MessageDialog.this.dismiss();

            }
        }
    }

}
