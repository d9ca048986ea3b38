package com.selralin.examclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
