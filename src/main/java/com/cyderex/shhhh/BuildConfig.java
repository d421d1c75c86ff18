package com.cyderex.shhhh;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
