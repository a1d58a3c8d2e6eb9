// Stand-in for Google Mobile Ads' RewardedVideoAd (not served here): no video ever loads.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }
}
