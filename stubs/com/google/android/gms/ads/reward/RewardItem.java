/*
 * Stand-in for com.google.android.gms.ads.reward.RewardItem (Google Mobile Ads SDK, not served by
 * any registry). No reward is ever granted here, and the code reads none of its members.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
