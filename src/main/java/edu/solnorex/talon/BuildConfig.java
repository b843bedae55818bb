package edu.solnorex.talon;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "edu.solnorex.talon";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.3.07";
    public static final int VERSION_CODE = 303007;
}
