/*
 * Stand-in for Google Mobile Ads' rewarded video (an ad service that is not served here): a load
 * never fills, so it reports onRewardedVideoAdFailedToLoad and isLoaded stays false.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd
{
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request)
    {
        if (listener != null)
        {
            // Fails at once, synchronously; the library loads over the network and reports later.
            listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded()
    {
        return false;
    }

    public void show()
    {
    }

    public void resume(Context context)
    {
    }

    public void pause(Context context)
    {
    }

    public void destroy(Context context)
    {
    }
}
