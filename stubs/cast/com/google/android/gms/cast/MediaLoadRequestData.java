// Stand-in for Google Play services' Cast framework plus a TV receiver: a load request, read by the
// TV's RemoteMediaClient.
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private MediaInfo mediaInfo;
    private Boolean autoplay = true;
    private long currentTime;

    public MediaInfo getMediaInfo() { return mediaInfo; }
    public Boolean getAutoplay() { return autoplay; }
    public long getCurrentTime() { return currentTime; }

    public static class Builder {
        private final MediaLoadRequestData data = new MediaLoadRequestData();
        public Builder setMediaInfo(MediaInfo mediaInfo) { data.mediaInfo = mediaInfo; return this; }
        public Builder setAutoplay(Boolean autoplay) { data.autoplay = autoplay; return this; }
        public Builder setCurrentTime(long currentTime) { data.currentTime = currentTime; return this; }
        public MediaLoadRequestData build() { return data; }
    }
}
