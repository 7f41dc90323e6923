/*
 * Stand-in for Google Mobile Ads (an ad service that is not served here): an ad request that
 * carries nothing. No ad ever fills.
 */
package com.google.android.gms.ads;

public class AdRequest
{
    /** The error code that a load without fill reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest()
    {
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
