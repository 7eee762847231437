package com.brabenia.apptosd;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
