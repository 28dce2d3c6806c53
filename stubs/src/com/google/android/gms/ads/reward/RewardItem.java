// Stand-in for an AdMob reward.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
