/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk), an ad service that no reachable registry
 * serves with this API. Why an ad failed to load or a click failed to record.
 */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL, INTERNET_UNAVAILABLE, NETWORK_FAILURE, NO_AD_FOUND, WRONG_ORIENTATION
    }

    /**
     * Holds no constants in this stub, unlike the SDK's enum, which names its click errors.
     */
    public enum CBClickError {
    }
}
