// Stand-in for Google Mobile Ads (19.x API): RewardItem, the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

/**
 * No getType or getAmount, which the library's RewardItem has.
 */
public interface RewardItem {
}
