package com.torlatra.pririvel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
