package com.prinorex.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.prinorex.app";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "0.1.13";
    public static final int VERSION_CODE = 13;
    public static final String HUB_URL = System.getProperty("prinorex.hub", "https://hub.example/prinorex/");
    public static final String API_URL = System.getProperty("prinorex.api", "https://hub.example/prinorex/api/");
}
