package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public class RemoteMediaClient {
    public interface MediaChannelResult extends Result { }
    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) { throw new UnsupportedOperationException(); }
    public PendingResult<MediaChannelResult> stop() { throw new UnsupportedOperationException(); }
    public MediaStatus getMediaStatus() { throw new UnsupportedOperationException(); }
    public long getApproximateStreamPosition() { throw new UnsupportedOperationException(); }
}
