/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): the reward a user earned.
 */
package com.bytedance.sdk.openadsdk.api.reward;

/**
 * Lacks Pangle's getRewardName and getRewardAmount.
 */
public class PAGRewardItem {
    PAGRewardItem() {
    }
}
