package com.neusoft.snap.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.a.c;
import com.bumptech.glide.request.a_2;
import com.bumptech.glide.request.b.h;
import com.bumptech.glide.request.b.j;

import java.io.File;

/**
 * Base callback for loading an image as a File. Every method is empty except a(h), so subclasses
 * override only what they need. c() always returns null.
 */
public class ImageFileTarget implements j<File> {
    @Override
    public void c(Drawable placeholder) {

    }

    @Override
    public void b(Drawable drawable) {

    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void a(File file, c<? super File> glideAnimation) {

    }

    @Override
    public void a(h cb) {
        cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void d() {

    }

    @Override
    public a_2 c() {
        return null;
    }

    @Override
    public void e() {

    }

    @Override
    public void a(a_2 request) {

    }

    @Override
    public void f() {

    }
}
