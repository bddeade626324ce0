package com.google.android.gms.cast;

public class MediaLoadRequestData {
    public static class Builder {
        public Builder setMediaInfo(MediaInfo mediaInfo) { throw new UnsupportedOperationException(); }
        public Builder setAutoplay(Boolean autoplay) { throw new UnsupportedOperationException(); }
        public Builder setCurrentTime(long currentTime) { throw new UnsupportedOperationException(); }
        public MediaLoadRequestData build() { throw new UnsupportedOperationException(); }
    }
}
