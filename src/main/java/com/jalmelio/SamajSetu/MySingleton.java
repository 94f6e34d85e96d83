package com.jalmelio.SamajSetu;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley RequestQueue, made from the application context. Every screen sends its
 * JSON posts through it.
 */
public class MySingleton {

    private static MySingleton mInstance;
    private RequestQueue mRequestQueue;

    private MySingleton(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(),
                new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return serverUrl(originalUrl);
                    }
                }));
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    /**
     * The system property "samajsetu.server" (for example http://127.0.0.1:8080) replaces the
     * scheme and host of every URL the app opens, keeping the path. It is read on each call and is
     * unset on a phone, where the URL stays as it is.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("samajsetu.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
    }
}
