// Stand-in for Google Play services' Cast framework plus a TV receiver: the media a load sends to
// the TV.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) { this.contentId = contentId; }

    public String getContentId() { return contentId; }
    public String getContentType() { return contentType; }

    public static class Builder {
        private final MediaInfo info;
        public Builder(String contentId) { info = new MediaInfo(contentId); }
        /**
         * Unlike the real MediaInfo, no getStreamType or getMetadata reads these values back.
         */
        public Builder setStreamType(int streamType) { info.streamType = streamType; return this; }
        public Builder setContentType(String contentType) { info.contentType = contentType; return this; }
        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }
        public MediaInfo build() { return info; }
    }
}
