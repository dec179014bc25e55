/*
 * A tip panel with an image and a message, used to tell the user that a list is empty or that
 * loading failed. It inflates its own layout and takes optional text and src from XML.
 * updateForList hides the panel when the list has data and otherwise shows the no-data text; the
 * show methods set the refresh icon and a string, then make the panel visible. Taps on the image,
 * not on the whole panel, are passed to a TipClickListener.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 提示视图控件类
 */
public class SnapNoDataTip extends RelativeLayout {

    //提示视图图片
    private ImageView icon;
    //文本消息
    private TextView messageText;

    /**
     * Fired only by taps on the tip image.
     */
    public interface TipClickListener {
        void onTipClick();
    }

    //点击监听
    private TipClickListener clickListener;

    public SnapNoDataTip(Context context) {
        super(context);
        init(context, null);
    }

    public SnapNoDataTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 初始化
     *
     * @param context 上下文对象
     * @param attrs   属性
     */
    public void init(Context context, AttributeSet attrs) {
        // Views are always inflated; attributes are read only when given, so an instance made in
        // code keeps the layout defaults.
        LayoutInflater.from(context).inflate(R.layout.snap_no_data_tip, this, true);
        icon = (ImageView) findViewById(R.id.tipImage);
        messageText = (TextView) findViewById(R.id.tipText);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapNoDataTip);
            //设置文本内容
            CharSequence text = a.getText(R.styleable.SnapNoDataTip_android_text);
            if (text != null) {
                messageText.setText(text);
            }
            //设置图标
            Drawable image = a.getDrawable(R.styleable.SnapNoDataTip_android_src);
            if (image != null) {
                icon.setImageDrawable(image);
            }
            a.recycle();
        }
        // The listener is attached once and reads clickListener at tap time, so
        // setTipsClickListener works before or after init; while it is null, taps do nothing.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTipClick();
                }
            }
        });
    }

    /**
     * 设置提示图标点击监听
     *
     * @param listener 监听器
     */
    public void setTipsClickListener(TipClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置文本内容
     *
     * @param text 文本
     */
    public void setText(String text) {
        messageText.setText(text);
    }

    /**
     * 设置图标
     *
     * @param drawable 图片
     */
    public void setImage(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    /**
     * 列表设置完成后调用更新提示视图内容
     *
     * @param dataList 数据列表
     */
    public void updateForList(List dataList) {
        // A null list counts as empty. Because no error code is passed, the result is always
        // either hidden or the no-data message.
        handleResult(null, isEmptyList(dataList));
    }

    /**
     * 显示提示消息
     *
     * @param message 提示消息
     */
    public void showMessage(String message) {
        displayMessage(message);
    }

    /**
     * 处理结果显示相关文本和图标
     *
     * @param errorCode     错误码
     * @param isNullOrEmpty 数据是否为空
     */
    private void handleResult(Message errorCode, boolean isNullOrEmpty) {
        // When there is data, the panel is hidden whatever the error code is.
        if (isNullOrEmpty == false) {
            setVisibility(GONE);
            return;
        }
        if (errorCode == null) {
            showNoData();
            return;
        }
        // Code 1 shows no data, -1 a system error and -2 no network. Any other code leaves the
        // current content and visibility unchanged.
        switch (errorCode.what) {
            case 1:
                showNoData();
                break;
            case -1:
                showSystemError();
                break;
            case -2:
                showNoNetwork();
                break;
        }
    }

    private boolean isEmptyList(List dataList) {
        if (dataList == null) {
            return true;
        }
        return dataList.isEmpty();
    }

    /**
     * Every show method resets the icon to the refresh drawable, replacing any image set from XML
     * or through setImage.
     */
    public void displayMessage(String message) {
        icon.setImageResource(R.drawable.no_data_tip_refresh);
        messageText.setText(message);
        setVisibility(VISIBLE);
    }

    public void showNoData() {
        icon.setImageResource(R.drawable.no_data_tip_refresh);
        messageText.setText(R.string.common_no_data);
        setVisibility(VISIBLE);
    }

    public void showNoNetwork() {
        icon.setImageResource(R.drawable.no_data_tip_refresh);
        messageText.setText(R.string.common_no_network);
        setVisibility(VISIBLE);
    }

    public void showSystemError() {
        icon.setImageResource(R.drawable.no_data_tip_refresh);
        messageText.setText(R.string.common_system_error);
        setVisibility(VISIBLE);
    }

}
