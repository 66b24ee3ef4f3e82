package com.brasario.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads an image (a URL or a drawable resource) with Glide, into an ImageView or, given a size,
 * into Glide's caches only. Set the options, then start() (also named show() and load()). A null
 * URL clears the view, or shows the placeholder when there is one.
 */
public class ImageLoader {
    public enum ImageShape {
        Cirlcle
    }

    private final Context context;
    private final ImageView imageView;
    private final Object model;
    private int placeholder;
    private int width;
    private int height;
    private DiskCacheStrategy diskCacheStrategy;
    private ImageShape shape;
    private RequestListener listener;

    private ImageLoader(Context context, ImageView imageView, Object model) {
        this.context = context;
        this.imageView = imageView;
        this.model = model;
    }

    public static ImageLoader load(ImageView imageView, String url) {
        return new ImageLoader(imageView.getContext(), imageView, url);
    }

    public static ImageLoader load(ImageView imageView, String url, @DrawableRes int placeholder) {
        ImageLoader loader = load(imageView, url);
        loader.placeholder = placeholder;
        return loader;
    }

    public static ImageLoader load(ImageView imageView, @DrawableRes int resId) {
        return new ImageLoader(imageView.getContext(), imageView, resId);
    }

    /**
     * Fetches the image at the given size into the caches, without a view.
     */
    public static ImageLoader load(Context context, String url, int width, int height) {
        ImageLoader loader = new ImageLoader(context, null, url);
        loader.width = width;
        loader.height = height;
        return loader;
    }

    public static ImageLoader fromUrl(ImageView imageView, String url) {
        return load(imageView, url);
    }

    public static ImageLoader fromResource(ImageView imageView, @DrawableRes int resId) {
        return load(imageView, resId);
    }

    public ImageLoader shape(ImageShape shape) {
        this.shape = shape;
        return this;
    }

    public ImageLoader setShape(ImageShape shape) {
        return shape(shape);
    }

    public ImageLoader diskCacheStrategy(DiskCacheStrategy strategy) {
        this.diskCacheStrategy = strategy;
        return this;
    }

    public ImageLoader diskCache(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    public ImageLoader cacheStrategy(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    public ImageLoader setListener(RequestListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void start() {
        RequestManager manager = Glide.with(context);
        DrawableRequestBuilder request = model instanceof Integer ? manager.load((Integer) model) : manager.load((String) model);
        if (placeholder != 0) {
            request = request.placeholder(placeholder);
        }
        if (diskCacheStrategy != null) {
            request = request.diskCacheStrategy(diskCacheStrategy);
        }
        if (shape == ImageShape.Cirlcle) {
            request = request.bitmapTransform(new CircleCrop(context));
        }
        if (listener != null) {
            request = request.listener(listener);
        }
        if (imageView != null) {
            request.into(imageView);
        } else {
            request.into(width, height);
        }
    }

    public void show() {
        start();
    }

    public void load() {
        start();
    }

    // Crops the image to the circle inside its centred square
    private static class CircleCrop extends BitmapTransformation {
        CircleCrop(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return result;
        }

        @Override
        public String getId() {
            return "com.brasario.util.ImageLoader.CircleCrop";
        }
    }
}
