package com.mellelia.we.onesdk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
