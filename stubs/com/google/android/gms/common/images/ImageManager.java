// Stand-in for Google Play services' ImageManager: loads an image Uri through the content resolver (file,
// content and android.resource Uris) and hands it over later on the main looper; a Uri it cannot open gives a
// null drawable.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;

public final class ImageManager {
    private final Context context;

    private ImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(uri, load(uri), true));
    }

    public void loadImage(final ImageView imageView, final Uri uri) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Drawable drawable = load(uri);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        });
    }

    private Drawable load(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return Drawable.createFromStream(in, uri.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}
