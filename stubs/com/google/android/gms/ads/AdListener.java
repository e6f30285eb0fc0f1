package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (not served here): ad events. */
public abstract class AdListener {

    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(int errorCode);

    public abstract void onAdOpened();

    public abstract void onAdLeftApplication();

    public abstract void onAdClosed();
}
