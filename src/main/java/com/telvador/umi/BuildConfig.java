package com.telvador.umi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
