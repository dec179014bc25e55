package com.neusoft.snap.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Base callback for loading an image as a File. Every method is empty except getSize, so subclasses
 * override only what they need. getRequest() always returns null.
 */
public class ImageFileTarget implements Target<File> {
    @Override
    public void onLoadStarted(Drawable placeholder) {

    }

    @Override
    public void onLoadCleared(Drawable drawable) {

    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {

    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void onStart() {

    }

    @Override
    public Request getRequest() {
        return null;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void setRequest(Request request) {

    }

    @Override
    public void onDestroy() {

    }
}
