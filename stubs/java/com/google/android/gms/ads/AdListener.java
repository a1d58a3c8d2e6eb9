// Stand-in for Google Mobile Ads' AdListener (not served here); no ad ever calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
