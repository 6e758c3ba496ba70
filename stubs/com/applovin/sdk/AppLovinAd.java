/*
 * Stand-in for the AppLovin SDK (com.applovin.*), an ad service that no reachable registry serves
 * with this API. One ad that the service served.
 */
package com.applovin.sdk;

public class AppLovinAd {
}
