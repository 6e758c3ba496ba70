package com.bravatra.AdShowHouse;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
