/*
 * Shows short text messages as Android toasts in three ways: a black panel built in code with a
 * long duration, a plain system toast posted to the UI thread through UIEventManager, and a styled
 * black panel centred on the screen. showToastRes resolves a string resource and hands it to the
 * UI-thread path. The two custom-view methods build and show their views on the calling thread.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.utils.DensityUtils;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.UIEventManager;

public class ToastUtils {

    /**
     * Unlike the other methods, this one has no null check on context. Padding is in raw pixels
     * (20 left and right, 15 top and bottom), and the text size of 16 uses the default
     * scaled-pixel unit.
     */
    public static void showBlackToast(Context context,String info) {
        Toast toast = new Toast(context);
        LinearLayout rootView = new LinearLayout(context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.black_color);
        rootView.setBackgroundDrawable(drawable);
        rootView.setPadding(20,15,20,15);
        TextView textInfo= new TextView(context);
        textInfo.setTextColor(context.getResources().getColor(R.color.white));
        textInfo.setText(info);
        textInfo.setTextSize(16);
        textInfo.setGravity(Gravity.CENTER);
        rootView.addView(textInfo);
        toast.setView(rootView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Both arguments are final so the Runnable can capture them. The toast is built and shown only
     * when UIEventManager runs it on the UI thread.
     */
    public static void showToastOnUiThread(final Context context, final String info) {
        UIEventManager.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * A null context is ignored silently. The string is resolved on the caller's thread before
     * being posted.
     */
    public static void showToastRes(Context context, int resId) {
        if (context != null) {
            String msg = context.getString(resId);
            showToastOnUiThread(context, msg);
        }
    }

    /**
     * 显示样式统一的toast
     */
    public static void showStyledToast(Context context, String content) {
        // Returns without showing anything when context is null.
        if (context != null) {
            Toast toast = new Toast(context);
            LinearLayout rootView = new LinearLayout(context);
            Drawable drawable = context.getResources().getDrawable(R.drawable.black_color);
            rootView.setBackgroundDrawable(drawable);
            // Insets are given in dp and converted through DensityUtils: 27 left and right, 21 top
            // and bottom. The padding sits on the TextView, not on the root layout.
            final int verticalPadding = DensityUtils.dp2px(context,21);
            final int bottomPadding = DensityUtils.dp2px(context,21);
            final int paddingLeft = DensityUtils.dp2px(context,27);
            TextView textInfo= new TextView(context);
            textInfo.setPadding(paddingLeft, verticalPadding, paddingLeft, bottomPadding);
            textInfo.setTextColor(context.getResources().getColor(R.color.white));
            textInfo.setText(content);
            // The size is fixed in dip rather than sp, so system font scaling does not enlarge it.
            textInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            textInfo.setGravity(Gravity.CENTER);
            //设置行间隙
            final float spacingAdd = DensityUtils.dp2px(context,3);
            // An extra 3dp is added between lines, while a multiplier of 1 keeps the normal line
            // height.
            final float spacingMult = 1;
            textInfo.setLineSpacing(spacingAdd, spacingMult);
            rootView.addView(textInfo);
            toast.setView(rootView);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Zero offsets put the toast in the centre of the screen instead of its default
            // position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
