/*
 * Builds HTTP GET URLs for the wallpaper server and sends them through one shared Volley path,
 * callAPI, which queues a JSON request on the app-wide request queue. Each endpoint method puts
 * together the scheme, authority, path and query parameters with Uri.Builder and hands the result
 * to callAPI. Results come back later through OnResult: the parsed JSON object on success, or null
 * on any failure, so callers must treat null as an error. A static progress dialog, when set, is
 * closed by whichever response arrives.
 */
package com.elrelin.ServerCall;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elrelin.Application.App;
import com.elrelin.utills.OnResult;
import com.elrelin.utills.commonVariables;

import org.json.JSONObject;

public class APIs
{
    /**
     * Shared by every request, so the first response or error to arrive dismisses it, even while
     * other calls are still pending.
     */
    static ProgressDialog mView;

    /**
     * Sends a GET with no body and reports once through onresult, either the JSON object or null.
     * If building or queuing the request throws, only the stack trace is printed and onresult is
     * never called. The activity argument is not read here.
     */
    public static void callAPI(AppCompatActivity activity, final OnResult onresult, String url)
    {
        try
        {
            Log.d("TAGA", url);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (com.android.volley.Request.Method.GET,
                            url, null, new Response.Listener<JSONObject>()
                            {
                                @Override
                                public void onResponse(JSONObject response)
                                {
                                    if (mView != null)
                                    {
                                        mView.dismiss();
                                        mView.hide();
                                    }
                                    Log.d("TAGA", response.toString());
                                    onresult.onResult(response);
                                }
                            }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            if (mView != null)
                            {
                                mView.dismiss();
                                mView.hide();
                            }
                            VolleyLog.d("TAGA", "Error: " + error.getMessage());
                            // Null stands for every failure Volley reports, such as a timeout, an
                            // HTTP error status or a body that is not a JSON object, so the caller
                            // cannot tell them apart.
                            onresult.onResult(null);
                        }
                    });
            // Exactly one attempt with a 50000 ms timeout: a retry count of 0 and a retry method
            // that rethrows mean Volley gives up after the first timeout or error.
            jsObjRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 0;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // No retry: the error goes on to the error listener, which answers null.
                    throw error;
                }
            });

            // Adding request to request queue
            App.getInstance().addToRequestQueue(jsObjRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void GetWallPapers(AppCompatActivity activity, OnResult onresult, String type,int pageNo)
    {
        Uri.Builder b = new Uri.Builder();
        // encodedAuthority inserts the configured server string as it is, while
        // appendQueryParameter percent-encodes each value; for type Nature and page 2 the query
        // ends in ?Type=Nature&pageNo=2.
        b.scheme("http").encodedAuthority(commonVariables.STRING_SERVER_URL_FOR_GET_METHOD).path("api/Wallpaper/GetWallPapers");
        b.appendQueryParameter("Type", type);
        b.appendQueryParameter("pageNo", pageNo + "");
        String url = b.build().toString();
        callAPI(activity, onresult, url);
    }

    /**
     * Same URL shape as GetWallPapers but with the Search path, so the search text travels in the
     * Type parameter with the page number.
     */
    public static void Search(AppCompatActivity activity, OnResult onresult, String type,int pageNo)
    {
        Uri.Builder b = new Uri.Builder();
        b.scheme("http").encodedAuthority(commonVariables.STRING_SERVER_URL_FOR_GET_METHOD).path("api/Wallpaper/Search");
        b.appendQueryParameter("Type", type);
        b.appendQueryParameter("pageNo", pageNo + "");
        String url = b.build().toString();
        callAPI(activity, onresult, url);
    }

    /**
     * The id is turned into text and sent as the wallpaperId query parameter; the reply reaches
     * onresult like any other call.
     */
    public static void UpdateWallPaperCount(AppCompatActivity activity, OnResult onresult, int Id)
    {
        Uri.Builder b = new Uri.Builder();
        b.scheme("http").encodedAuthority(commonVariables.STRING_SERVER_URL_FOR_GET_METHOD).path("api/Wallpaper/UpdateWallPaperCount");
        b.appendQueryParameter("wallpaperId", Id + "");
        String url = b.build().toString();
        callAPI(activity, onresult, url);
    }


    /**
     * Sends this device's push registration id to the server together with the device model, the
     * OS release and the uuid held in commonVariables.
     */
    public static void callGetfcmDetailsAPI(OnResult onresult, String mRegId)
    {
        try
        {
            String model = Build.MODEL;
            String version = Build.VERSION.RELEASE;
            String uuid = commonVariables.uuid;
            // The device type is the literal Android joined straight to the uuid with no
            // separator, for example uuid ab12 gives Androidab12.
            String deviceType = "Android" + uuid;

            Uri.Builder b = new Uri.Builder();
            b.scheme("http").encodedAuthority(commonVariables.STRING_SERVER_URL_FOR_GET_METHOD).path("api/Wallpaper/GetfcmDetails");
            b.appendQueryParameter("strDeviceType", deviceType);
            b.appendQueryParameter("strDeviceUUID", uuid);
            b.appendQueryParameter("strModelName", model);
            b.appendQueryParameter("strOSVersion", version);
            b.appendQueryParameter("GCMRegistraionId", mRegId);
            String url = b.build().toString();
            Log.v("TAG", "Calling With:" + url);
            // Null is passed for the activity because callAPI does not read it.
            callAPI(null, onresult, url);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }
}
