/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): a banner view of its AdSize. A load
 * answers on the main looper, to the listener set by then. A paused view holds its answer back
 * until it is resumed; a destroyed one answers no more.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;
    private Runnable heldBack;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * A missing or empty ad unit id here ends in onAdFailedToLoad with an invalid-request code,
     * unlike the AdMob view, which throws IllegalStateException when loadAd is called before its
     * ad size and ad unit id are set.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answer(adUnitId, new Runnable() {
            public void run() {
                deliver(new Runnable() {
                    public void run() {
                        adListener.onAdLoaded();
                    }
                });
            }
        }, new Runnable() {
            public void run() {
                deliver(new Runnable() {
                    public void run() {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                });
            }
        });
    }

    private void deliver(Runnable event) {
        if (destroyed || adListener == null)
            return;
        if (paused)
            heldBack = event;
        else
            event.run();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        Runnable event = heldBack;
        heldBack = null;
        if (event != null)
            deliver(event);
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : (int) (adSize.width * density);
        setMeasuredDimension(width, (int) (adSize.height * density));
    }
}
