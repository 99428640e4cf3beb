package com.cylalia.locationservice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
