package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' LoadAdError (the ads SDK is not served here): why an ad did not load. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
