package com.brarorex.emde;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
