/*
 * Stand-in for Google Mobile Ads' banner view (an ad service that is not served here): a view
 * usable in a layout that stays empty, and so takes no room when wrapped, since no ad ever fills.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Empty here; the library's loadAd requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest)
    {
    }
}
