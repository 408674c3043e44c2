package com.bratelor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
