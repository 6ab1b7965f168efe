/*
 * Holds one Volley RequestQueue, made on first use. getMinstance is synchronized so that two
 * threads cannot each create an instance. The queue is built on the application context, so it
 * does not keep an activity alive.
 */
package com.valrofen.az;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** One Volley queue for the whole app. */
public class MySingleton {
    private static MySingleton mInstance;
    private final RequestQueue requestQueue;

    private MySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MySingleton getMinstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public <T> void addRequestQueuex(Request<T> request) {
        requestQueue.add(request);
    }
}
