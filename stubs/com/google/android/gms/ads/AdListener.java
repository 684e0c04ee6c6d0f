// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: no ad service here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
