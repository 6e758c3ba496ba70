package com.bravatra.GameRateBox;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
