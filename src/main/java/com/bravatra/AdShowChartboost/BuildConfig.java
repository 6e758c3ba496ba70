package com.bravatra.AdShowChartboost;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
