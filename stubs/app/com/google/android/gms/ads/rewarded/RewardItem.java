package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads' RewardItem (the ads SDK is not served here): the reward of a watched ad. */
public interface RewardItem {
    int getAmount();

    String getType();
}
