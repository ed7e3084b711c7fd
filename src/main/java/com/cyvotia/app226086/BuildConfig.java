package com.cyvotia.app226086;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
