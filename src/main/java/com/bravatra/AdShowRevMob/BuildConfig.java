package com.bravatra.AdShowRevMob;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
