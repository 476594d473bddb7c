/*
 * A process-wide holder of the Volley request queue and image loader, created lazily on the first
 * getInstance call using the application context and MyHurlStack. Every request added through add
 * also increments RequestCounter. The image loader shares the same queue and keeps decoded bitmaps
 * in a small in-memory cache.
 */
package de.alrelix.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import de.alrelix.network.custom.MyHurlStack;
import de.alrelix.network.custom.MyVolley;
import de.alrelix.ui.main.MyApplication;
import de.alrelix.ui.util.RequestCounter;

public class VolleySingleton {

    private static VolleySingleton instance = null;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton() {
        requestQueue = MyVolley.newRequestQueue(MyApplication.getAppContext(), new MyHurlStack());
        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap> bitmapCache =
                            new LruCache<>(10);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return bitmapCache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        bitmapCache.put(url, bitmap);
                    }
                }
        );
    }

    public static VolleySingleton getInstance() {
        // The instance is created on the first call, so MyApplication.getAppContext must already
        // return a context by then.
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public void add(Request request) {
        requestQueue.add(request);
        RequestCounter.increment();
    }

    public void cancelAll(Object tag) { requestQueue.cancelAll(tag); }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
