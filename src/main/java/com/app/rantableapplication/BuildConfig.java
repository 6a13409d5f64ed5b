package com.app.rantableapplication;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
