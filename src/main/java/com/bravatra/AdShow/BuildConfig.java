package com.bravatra.AdShow;

// Don't modify this class!

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
