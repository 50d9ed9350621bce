/*
 * Stand-in for the Mintegral ad SDK (ad services are not rebuilt here): the reward of a closed ad.
 */
package com.mbridge.msdk.out;

/**
 * Empty here; Mintegral's reports completion and reward.
 */
public class RewardInfo {
    RewardInfo() {
    }
}
