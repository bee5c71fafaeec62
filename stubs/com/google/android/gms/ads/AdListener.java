// Stands in for play-services-ads' AdListener (not served here); nothing ever calls it, since no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
