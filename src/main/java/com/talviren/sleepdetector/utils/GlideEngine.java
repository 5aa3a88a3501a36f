/*
 * Provides the EasyPhotos image engine with loading backed by Glide, exposed as one lazily created
 * shared instance. The display methods load asynchronously into an ImageView, while getCacheBitmap
 * blocks until it has a bitmap of the requested size.
 */
package com.talviren.sleepdetector.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Double-checked creation takes the lock only while instance is still null, and the second
     * check inside the lock stops two racing threads from each creating an instance.
     */
    public static GlideEngine getInstance() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    //加载图片
    @Override
    public void loadPhoto(Context context, String photoPath, ImageView imageView) {
        Glide.with(context)
                .load(photoPath)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    //加载Gif
    @Override
    public void loadGifAsBitmap(Context context, String gifUrl, ImageView imageView) {
        // asBitmap decodes the GIF as a still bitmap, so only one frame is shown, with no
        // cross-fade.
        Glide.with(context)
                .asBitmap()
                .load(gifUrl)
                .into(imageView);
    }

    @Override
    public void loadGif(Context context, String gifUrl, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(gifUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }




    @Override
    public Bitmap getCacheBitmap(Context context, String url, int width, int height) throws Exception {
        FutureTarget<Bitmap> futureTarget = Glide.with(context)
                .asBitmap()
                .load(url)
                .submit(width, height);
        // get blocks the calling thread until Glide finishes loading at width by height, and a
        // load failure surfaces as the thrown exception, so this belongs on a background thread.
        return futureTarget.get();
    }

}
