package com.google.android.gms.cast;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public MediaMetadata(int mediaType) { }
    public void putString(String key, String value) { throw new UnsupportedOperationException(); }
}
