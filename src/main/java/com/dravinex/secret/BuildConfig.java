package com.dravinex.secret;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
