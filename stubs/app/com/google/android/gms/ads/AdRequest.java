package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (the ads SDK is not served here; see RewardedAd):
 * an empty request, built by its Builder.
 */
public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
