/*
 * Owns one Volley RequestQueue and an ImageLoader built on it, made lazily by getInstance from the
 * application context. Every URL the queue fetches passes through toServer via the HurlStack
 * rewriter, so setting the SERVER_PROPERTY system property sends all requests to that server.
 * Static helpers expose the queue, the loader and cancellation by tag, and the loader's memory
 * cache is an LruCache keyed by request URL.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * the app's one Volley request queue and image loader; every request of the app goes through it
 */
public class ImageLoaderHelper {

    /**
     * system property naming the server ("http://host:port") that takes every request in place of
     * the hosts the code names; unset, requests go where the code says
     */
    public static final String SERVER_PROPERTY = "zenrinor.server";

    private static ImageLoaderHelper instance;

    private final RequestQueue requestQueue;

    private final ImageLoader imageLoader;

    private ImageLoaderHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return toServer(originalUrl);
            }
        }));
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // An LruCache without sizeOf counts entries, so this keeps the last 20 bitmaps
            // whatever their size.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * the url with its scheme and host swapped for the server setting, when it is set
     */
    static String toServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // Read on every request, so changing the property takes effect without rebuilding the
        // queue.
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Only the encoded path and query are kept, and the original host, port and fragment are
        // dropped; a path of /a/b with query x=1 becomes the server string followed by /a/b?x=1.
        String rewritten = server + uri.getEncodedPath()
                + (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
        Log.d("ImageLoaderHelper", "toServer: " + url + " -> " + rewritten);
        return rewritten;
    }

    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHelper(context);
        }
        return instance;
    }

    public static RequestQueue getRequestQueue(Context context) {
        return getInstance(context).requestQueue;
    }

    /**
     * the image loader of the queue made so far, or null before any
     */
    public static ImageLoader getImageLoader() {
        // Does not create the instance, unlike getRequestQueue, since it has no context to build
        // one with.
        return instance == null ? null : instance.imageLoader;
    }

    /**
     * cancels the queued requests carrying the tag; the context is only needed when no queue was
     * made yet
     */
    public static void cancelAll(Object tag, Context context) {
        // With no queue yet and a context given, the queue is built just to cancel on it; with
        // neither, nothing happens.
        if (instance != null) {
            instance.requestQueue.cancelAll(tag);
        } else if (context != null) {
            getRequestQueue(context).cancelAll(tag);
        }
    }

    public <T> Request<T> addToRequestQueue(Request<T> request) {
        return requestQueue.add(request);
    }

    public Cache getCache() {
        return requestQueue.getCache();
    }
}
