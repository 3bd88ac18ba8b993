package com.quavania.android.curling3d;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
