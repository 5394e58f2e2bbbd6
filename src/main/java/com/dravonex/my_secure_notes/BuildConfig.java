package com.dravonex.my_secure_notes;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
