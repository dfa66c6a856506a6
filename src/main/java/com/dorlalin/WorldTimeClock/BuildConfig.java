package com.dorlalin.WorldTimeClock;

/**
 * What the Android build generates for the app package; PlayerActivity reads DEBUG by reflection.
 * This is a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
