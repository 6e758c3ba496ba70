/*
 * Stand-in for the RevMob SDK (com.revmob), an ad service that no reachable registry serves with
 * this API.
 */
package com.revmob;

/**
 * The SDK's enum also has WITHOUT_ADS and DISABLED; this stub has only WITH_ADS.
 */
public enum RevMobTestingMode {
    WITH_ADS
}
