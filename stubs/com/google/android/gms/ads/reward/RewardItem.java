/*
 * Stand-in for Google Mobile Ads' reward (an ad service that is not served here); never handed
 * out, since no rewarded video ever fills.
 */
package com.google.android.gms.ads.reward;

/**
 * The library's RewardItem has getType and getAmount; this one has neither.
 */
public interface RewardItem
{
}
