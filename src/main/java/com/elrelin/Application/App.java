/*
 * Gives the whole process one Application object and one request queue. onCreate stores the
 * running Application in a static so getInstance can reach it from anywhere. addToRequestQueue
 * creates a single Volley queue on its first use and sends every later request through that same
 * queue.
 */
package com.elrelin.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class App extends android.app.Application
{
    private static App mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized App getInstance()
    {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req)
    {
        if (mRequestQueue == null)
        {
            // The queue is built on the application context, so it is not tied to the lifetime of
            // any one screen.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }
}
