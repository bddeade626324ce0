package com.welvarix.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.welvarix.app.revendedores.mobile";
    public static final String BUILD_TYPE = "mobile";
    public static final String APP_BASE_URL = "https://media-hub.example";
    public static final String UPDATE_JSON_URL =
            "https://media-hub.example/revendedores/mobile/version.json";
    public static final int VERSION_CODE = 267;
    public static final String VERSION_NAME = "2.67-revendedores-mobile";
    public static final String CAST_RECEIVER_APP_ID = "YOUR_CAST_RECEIVER_APP_ID";
    public static final String CAST_TEST_BRIDGE_URL = "";
    public static final boolean ADULT_ONLY_VARIANT = false;
    public static final boolean BOOKS_ONLY_VARIANT = false;
    public static final boolean CENTRAL_SHELL_VARIANT = true;
    public static final boolean COURSES_ONLY_VARIANT = false;
    public static final boolean FIRE_STYLE_MOBILE = true;
    public static final boolean LAB_PREVIEW = false;
    public static final boolean LAUNCHES_APPROVED = true;
    public static final boolean LAUNCHES_ENABLED = true;
    public static final boolean LAUNCHES_PRIVATE = false;
    public static final boolean LOW_END_VARIANT = false;
    public static final boolean MOBILE_VARIANT = true;
    public static final boolean MUSIC_STAGE_ONLY = false;
    public static final boolean PODCAST_ONLY_VARIANT = false;
    public static final boolean RADIOS_ONLY_VARIANT = false;
    public static final boolean RESELLER_IPTV_ONLY = true;
    public static final boolean RESELLER_MOBILE = true;
    public static final boolean SERIES_ONLY_VARIANT = false;
    public static final boolean TOUCH_MOBILE = true;
    public static final boolean TRAILER_PERFORMANCE_MODE = true;
    public static final boolean UPDATE_CHECK_ENABLED = true;
    public static final boolean YOUTUBE_HUB_ENABLED = true;
    public static final boolean YOUTUBE_LITE_HUB = false;
    public static final boolean YOUTUBE_ONLY_VARIANT = false;
    public static final boolean YOUTUBE_PERFORMANCE_MODE = true;
}
