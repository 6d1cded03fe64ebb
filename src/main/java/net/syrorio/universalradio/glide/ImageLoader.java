/*
 * Wraps one Glide bitmap request per call. The placeholder and error drawables go straight to the
 * view, while a loaded bitmap goes only to the callback. With a null callback the view keeps
 * showing the placeholder after a successful load.
 */
package net.syrorio.universalradio.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import common.base.listener.BitmapCallback;

/**
 * Loads remote images with Glide.
 */
public class ImageLoader {

    /**
     * Loads url as a bitmap. The view shows the placeholder while loading and the error drawable
     * on failure; the loaded bitmap goes to the callback, which decides how to show it.
     */
    public static void loadImage(Context context, String url, ImageView view, int placeholder, int error,
                                 final BitmapCallback callback) {
        // Glide.with(context) ties the request to that context's lifecycle, so with an activity
        // context the request is cancelled when the activity is destroyed.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .placeholder(placeholder)
                .error(error)
                .into(new CustomViewTarget<ImageView, Bitmap>(view) {
                    @Override
                    protected void onResourceLoading(Drawable placeholderDrawable) {
                        view.setImageDrawable(placeholderDrawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        view.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.onBitmapLoaded(resource);
                        }
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholderDrawable) {
                        // When Glide clears or recycles the bitmap, the view falls back to the
                        // placeholder so it never holds a released bitmap.
                        view.setImageDrawable(placeholderDrawable);
                    }
                });
    }
}
