// Stand-in for EasyPhotos' image-loading engine interface
// (com.huantansheng.easyphotos.engine.ImageEngine), with the members utils/GlideEngine implements.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageEngine {

    void loadPhoto(Context context, String photoPath, ImageView imageView);

    void loadGifAsBitmap(Context context, String gifUrl, ImageView imageView);

    void loadGif(Context context, String gifUrl, ImageView imageView);

    Bitmap getCacheBitmap(Context context, String url, int width, int height) throws Exception;
}
