/*
 * Builds a modal dialog with a title, a message and OK and Cancel buttons, inflated from one
 * layout whose views ViewHolder binds once in the constructor. The setters write text into those
 * bound views, and the two listener fields are read only when a button is clicked. Each button
 * click runs the matching listener if one is set and then always dismisses the dialog.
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
 * 确认对话框，包含标题、提示信息及确定、取消两个按钮。按钮的点击侦听器可以自定义，点击任一按钮后关闭对话框。
 * 
 */
public class ConfirmDialog extends Dialog {
    /**
     * Field initializers run before the constructor body, so the holder already exists when the
     * constructor calls bindViews.
     */
    final ViewHolder holder = new ViewHolder();

    /**
     * Left null, the OK button only dismisses the dialog; the same holds for cancelListener and
     * the Cancel button.
     */
    View.OnClickListener okListener = null;

    View.OnClickListener cancelListener = null;

    public ConfirmDialog(Context context) {
        super(context, R.style.snap_confirm_dialog);
        // This has to come before setContentView; with the window title hidden, the title is shown
        // only by the layout's own title view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);

        View contentView = inflater.inflate(R.layout.snap_confirm_dialog, null);
        // Keeps the dialog at least the configured row width, however short the title and message
        // are.
        contentView.setMinimumWidth(context.getResources().getDimensionPixelSize(
                R.dimen.width_context_dialog_row));
        holder.bindViews(contentView);
        setContentView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOkListener(View.OnClickListener l) {
        this.okListener = l;
    }

    public void setCancelListener(View.OnClickListener l) {
        this.cancelListener = l;
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource string and passes it to the CharSequence overload, so both
        // overloads write into the layout's title view rather than the window title.
        this.setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        holder.titleView.setText(title);
    }

    /**
     * 设置主提示内容
     * 
     * @param resId
     *            主提示内容的资源ID
     */
    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    /**
     * 设置主提示内容
     * 
     * @param message
     *            主提示内容
     */
    public void setMessage(String message) {
        holder.contentView.setText(message);
    }

    public void setMessage(CharSequence message) {
        holder.contentView.setText(message);
    }

    /**
     * 设置确定按钮的显示内容
     * 
     * @param okTextId
     *            确定按钮显示内容的资源ID
     */
    public void setOkText(int okTextId) {
        setOkText(getContext().getString(okTextId));
    }

    /**
     * 设置确定按钮的显示内容
     * 
     * @param okText
     *            确定按钮的显示内容
     */
    public void setOkText(String okText) {
        holder.okButton.setText(okText);
    }

    /**
     * 设置取消按钮的显示内容
     * 
     * @param cancelText
     *            取消按钮的显示内容
     */
    public void setCancelText(String cancelText) {
        holder.cancelButton.setText(cancelText);
    }

    /**
     * Holds the views found in the content layout and acts as the single click listener for both
     * buttons.
     */
    class ViewHolder implements View.OnClickListener {

        Button cancelButton;

        Button okButton;

        TextView contentView;

        TextView titleView;

        public void bindViews(View view) {
            cancelButton = (Button) view.findViewById(R.id.btnCancel);
            okButton = (Button) view.findViewById(R.id.btnOk);
            contentView = (TextView) view.findViewById(R.id.tvContent);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            // 用户自定义参数
            contentView.setText("");
        }

        @Override
        public void onClick(View view) {
            // The clicked view is matched against the two bound buttons. The user listener runs
            // before dismiss, so it can still read the dialog's views; a click from any other view
            // does nothing.
            if (view.equals(okButton)) {
                if (okListener != null) {
                    okListener.onClick(view);
                }

                ConfirmDialog.this.dismiss();

            } else if (view.equals(cancelButton)) {
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }

                ConfirmDialog.this.dismiss();
            }
        }
    }

    /**
     * Takes Gravity constants, for example Gravity.CENTER to center a multi-line message.
     */
    public void setMessageGravity(int gravity) {
        holder.contentView.setGravity(gravity);
    }

}
