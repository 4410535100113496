/*
 * Shows images in ImageViews. A hit in the shared LruCache is set at once; otherwise a placeholder
 * shows while a pool thread reads the file or downloads the URL, caches the bitmap and posts it to
 * the main thread. The view's tag holds the URL it last asked for, and a posted result is applied
 * only while the tag still matches.
 */
package com.app.baseframework.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from http(s) URLs or file paths into ImageViews off the main thread, keeping decoded
 * images in a memory cache.
 */
public class ImageCacheManager {

    private static volatile ImageCacheManager instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * The budget is an eighth of the heap limit in bytes, and sizeOf counts bytes too, so the
     * units match. With a 256 MB limit about 32 MB of bitmaps stay before the least recently used
     * are dropped.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            synchronized (ImageCacheManager.class) {
                if (instance == null) {
                    instance = new ImageCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows {@code defaultRes} (when not 0) until the image at {@code url} is loaded, then the image.
     * The view keeps the default when loading fails or the view was given another URL meanwhile.
     */
    public void loadImageUrl(final ImageView imageView, final String url, int defaultRes) {
        // Set first, also for a null URL, so any load still running for this view sees a different
        // tag and drops its result.
        imageView.setTag(url);
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // With defaultRes 0 the view keeps whatever it showed until the image arrives.
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
        if (url == null) {
            return;
        }
        ThreadPoolManager.getInstance().handlerRunnable(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                ThreadPoolManager.getInstance().handlerRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so the tag read here is the latest one the view
                        // was given.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }, true);
            }
        }, false);
    }

    private Bitmap load(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url);
        }
        // The blocking call is fine because load runs on a pool thread; try-with-resources closes
        // the response on every path.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (InputStream in = response.body().byteStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
