package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;
    public static class Builder {
        public Builder(String contentId) { }
        public Builder setStreamType(int streamType) { throw new UnsupportedOperationException(); }
        public Builder setContentType(String contentType) { throw new UnsupportedOperationException(); }
        public Builder setMetadata(MediaMetadata metadata) { throw new UnsupportedOperationException(); }
        public MediaInfo build() { throw new UnsupportedOperationException(); }
    }
}
