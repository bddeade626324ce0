// Stand-in for Google Play services' Cast framework plus a TV receiver: the TV's media player. A load
// is checked (the TV can only fetch http(s) media) and kept; stop ends its playback; the status and
// position report what the TV holds.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaClient {
    /**
     * The real class exposes STATUS_FAILED publicly; here it is private.
     */
    private static final int STATUS_FAILED = 2100;

    public interface MediaChannelResult extends Result { }

    private MediaStatus status;
    private long positionMs;
    private long playingSince;

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        MediaInfo media = request.getMediaInfo();
        String id = media == null || media.getContentId() == null ? "" : media.getContentId().toLowerCase();
        if (!id.startsWith("http://") && !id.startsWith("https://")) {
            return answer(new Status(STATUS_FAILED, "The TV cannot fetch '" + id + "'"));
        }
        boolean play = !Boolean.FALSE.equals(request.getAutoplay());
        // The status is set at once here; the real client only updates it when the receiver
        // reports back.
        status = new MediaStatus(media, play ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
            MediaStatus.IDLE_REASON_NONE);
        positionMs = request.getCurrentTime();
        playingSince = SystemClock.elapsedRealtime();
        return answer(Status.RESULT_SUCCESS);
    }

    public PendingResult<MediaChannelResult> stop() {
        if (status == null) return answer(new Status(STATUS_FAILED, "Nothing is loaded on the TV"));
        positionMs = getApproximateStreamPosition();
        status = new MediaStatus(status.getMediaInfo(), MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
        return answer(Status.RESULT_SUCCESS);
    }

    public MediaStatus getMediaStatus() { return status; }

    public long getApproximateStreamPosition() {
        if (status == null) return 0L;
        if (status.getPlayerState() != MediaStatus.PLAYER_STATE_PLAYING) return positionMs;
        return positionMs + SystemClock.elapsedRealtime() - playingSince;
    }

    /** Hands the result to its callback on the main looper, as Play services does. */
    private PendingResult<MediaChannelResult> answer(Status result) {
        MediaChannelResult answer = () -> result;
        return PendingResults.immediatePendingResult(answer);
    }
}
