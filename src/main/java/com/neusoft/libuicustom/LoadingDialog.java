/*
 * Shows a spinning loading indicator in a dialog. The dialog appears only after a delay and is
 * skipped entirely if dismissal comes first. The overridden show posts a delayed runnable to a
 * Handler, and the overridden dismiss cancels that pending show and posts a hide instead. The real
 * work happens in showDialog and hideDialog, which start the animation and call the base Dialog
 * methods.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * 该类表示所有loading页面使用的loading提示框
 * 
 */
public class LoadingDialog extends Dialog {

    ImageView spinner;

    Animation rotateAnimation;

    private Handler handler;

    /**
     * The delay in milliseconds before a requested show takes effect. For example, with show
     * called at 0 ms and dismiss at 200 ms, the pending show is removed and the dialog never
     * appears.
     */
    long delayMillis = 500;

    Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            LoadingDialog.this.showDialog();
        }
    };
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            LoadingDialog.this.hideDialog();
        }
    };

    public LoadingDialog(Context context) {
        super(context, R.style.snap_loading_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);

        View contentView = inflater.inflate(R.layout.snap_loading_dialog, null);
        ViewGroup dialogLayout = (ViewGroup) contentView.findViewById(R.id.snapDlgView);

        spinner = (ImageView) contentView.findViewById(R.id.imgLoading);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.snap_loading_animation);

        setContentView(
                dialogLayout,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // A Handler needs a Looper, so one is created only when the constructor runs on a thread
        // that has one. It is bound to that thread's looper.
        if (Looper.myLooper() != null) {
            handler = new WeakHandler(this);
        }
    }

    /**
     * The isShowing check keeps a repeated call from restarting the animation or showing the
     * dialog twice.
     */
    public void showDialog() {
        if (!isShowing()) {
            spinner.startAnimation(rotateAnimation);
            super.show();
        }
    }

    public void hideDialog() {
        super.dismiss();
    }

    @Override
    public void show() {
        // Schedules the show instead of showing at once. Calling show twice within the delay
        // queues two runnables, and the isShowing check in showDialog keeps the second one from
        // acting.
        handler.postDelayed(showRunnable, delayMillis);
    }

    @Override
    public void dismiss() {
        // Removing the pending show first means a dismiss that arrives within the delay stops the
        // dialog from ever appearing. The hide is posted, so it runs after messages already queued
        // on the handler.
        handler.removeCallbacks(showRunnable);
        handler.post(dismissRunnable);
    }

    /**
     * Holds the dialog only through a WeakReference. It adds no message handling of its own and is
     * used just to post the two runnables.
     */
    static class WeakHandler extends Handler {
        WeakReference<LoadingDialog> dialogRef;

        WeakHandler(LoadingDialog dialog) {
            dialogRef = new WeakReference<LoadingDialog>(dialog);
        }
    }
}
