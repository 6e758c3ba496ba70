package com.bravatra.AdShowHouse;

import android.graphics.Bitmap;

public class HouseAd {
    public HouseAd(Bitmap b, String l, int t) {
        bitmap = b;
        link = l;
        type = t;
    }
    
    public Bitmap bitmap;
    /**
     * InterstitialActivity passes this to openStore as the store package id.
     */
    public String link;
    public int type;
}
