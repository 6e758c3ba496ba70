/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): one ad load's request. Test devices
 * are taken and change nothing here, since every ad of this stand-in is a test ad.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    /**
     * Answers a load the way the network does, on the main looper after the call returns: an ad
     * without an ad unit id is an invalid request, any other load is filled.
     */
    static void answer(final String adUnitId, final Runnable loaded, final Runnable invalid) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty())
                    invalid.run();
                else
                    loaded.run();
            }
        });
    }

    public static class Builder {
        /**
         * The id is ignored in this stub; the SDK's builder records it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
