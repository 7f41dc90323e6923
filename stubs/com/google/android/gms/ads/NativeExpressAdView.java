/*
 * Stand-in for Google Mobile Ads' native express view (an ad service that is not served here):
 * like the banner stand-in, it shows nothing, since no ad ever fills.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView
{
    public NativeExpressAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
