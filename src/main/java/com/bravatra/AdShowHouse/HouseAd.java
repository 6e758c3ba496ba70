/*
 * Pairs an ad bitmap with a type code and a link that InterstitialActivity uses as the store app
 * id.
 */
package com.bravatra.AdShowHouse;

import android.graphics.Bitmap;

public class HouseAd {
    public HouseAd(Bitmap bitmap, String link, int type) {
        this.bitmap = bitmap;
        this.link = link;
        this.type = type;
    }
    
    public Bitmap bitmap;
    public String link;
    public int type;
}
