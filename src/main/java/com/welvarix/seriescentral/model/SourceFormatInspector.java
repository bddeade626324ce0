/*
 * Opens a muted ExoPlayer on a source URL to learn its video resolution without playing it, and
 * reports one result through Callback on the main thread. The constructor sets up the HTTP data
 * source and a small buffer, disables audio, video and text tracks, adds a listener and posts an
 * 8-second deadline before prepare. Track changes, ready or ended states, player errors and the
 * deadline all lead to finish, whose finished flag lets only the first outcome through; finish
 * then posts a task that releases the player and calls the callback. cancel sets the same flag,
 * drops pending posts and releases the player.
 */
package com.welvarix.seriescentral.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/** Short-lived player that inspects a source's video format without starting playback. */
public final class SourceFormatInspector {
    /**
     * width and height are non-zero only when outcome is FORMAT.
     */
    public interface Callback { void complete(int width, int height, String label, Outcome outcome); }

    /**
     * FORMAT is one fixed resolution, UNKNOWN covers manifests, several sizes or no size, TIMEOUT
     * comes from the deadline and ERROR from failures.
     */
    public enum Outcome { FORMAT, UNKNOWN, TIMEOUT, ERROR }

    /**
     * Main-looper handler that carries the deadline and every posted finish task, so cancel can
     * clear them all at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deadline;
    /**
     * Set to null on release; the listener checks it before reading the timeline.
     */
    private ExoPlayer probe;
    /**
     * Once true, finish and reportFailure return at once, so later events are ignored.
     */
    private boolean finished;

    public SourceFormatInspector(Context context, String source, String referrer,
                                 String userAgent, Callback callback) {
        deadline = () -> finish(0, 0,
                "TEMPO ESGOTADO · PODE TENTAR", Outcome.TIMEOUT, callback);
        try {
            final Map<String, String> headers = new HashMap<>();
            headers.put("Referer", referrer);
            headers.put("Accept", "*/*");
            // The 4 s connect and read timeouts are shorter than the 8 s deadline, so a stalled
            // connection can reach onPlayerError before the deadline fires.
            final DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                    .setUserAgent(userAgent).setAllowCrossProtocolRedirects(true)
                    .setDefaultRequestProperties(headers).setConnectTimeoutMs(4000)
                    .setReadTimeoutMs(4000);
            probe = new ExoPlayer.Builder(context)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(context, http)))
                    .setLoadControl(new DefaultLoadControl.Builder()
                            .setBufferDurationsMs(500, 1500, 250, 500).build())
                    .build();
            probe.setVolume(0f);
            // No renderer gets a track; onTracksChanged still receives the groups and their
            // formats, which is all the probe reads.
            probe.setTrackSelectionParameters(probe.getTrackSelectionParameters().buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true)
                    .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true)
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build());
            probe.addListener(new Player.Listener() {
                @Override public void onTracksChanged(Tracks tracks) {
                    // A window with a manifest is reported UNKNOWN without reading track sizes.
                    if (probe != null && !probe.getCurrentTimeline().isEmpty()
                            && probe.getCurrentTimeline().getWindow(
                            probe.getCurrentMediaItemIndex(), new Timeline.Window()).manifest != null) {
                        finish(0, 0, "STREAM · CONFIRMAR AO REPRODUZIR", Outcome.UNKNOWN, callback);
                        return;
                    }
                    boolean hasVideo = false, unknown = false, variable = false;
                    int width = 0, height = 0;
                    for (Tracks.Group group : tracks.getGroups()) {
                        if (group.getType() != C.TRACK_TYPE_VIDEO) continue;
                        hasVideo = true;
                        for (int i = 0; i < group.length; i++) {
                            Format format = group.getTrackFormat(i);
                            // A track without a size marks unknown, and a size different from the
                            // previous one marks variable: tracks of 1920x1080 and 1280x720 give
                            // the adaptive label, while a single 1280x720 track gives FORMAT with
                            // 1280 and 720.
                            if (format.width <= 0 || format.height <= 0) { unknown = true; continue; }
                            if (width > 0 && (width != format.width || height != format.height)) variable = true;
                            width = format.width; height = format.height;
                        }
                    }
                    if (width > 0 && height > 0 && !variable && !unknown) {
                        finish(width, height, "FORMATO DO VÍDEO DETECTADO", Outcome.FORMAT, callback);
                    } else if (width > 0 && height > 0) {
                        finish(0, 0, "ADAPTATIVA · CONFIRMAR AO REPRODUZIR", Outcome.UNKNOWN, callback);
                    } else if (hasVideo) {
                        finish(0, 0, "RESOLUÇÃO NÃO DETECTADA", Outcome.UNKNOWN, callback);
                    }
                }
                @Override public void onPlayerError(PlaybackException error) {
                    reportFailure(error, error.errorCode, callback);
                }
                @Override public void onPlaybackStateChanged(int state) {
                    // Only reached as a result if track inspection has not finished first.
                    if (state == Player.STATE_READY || state == Player.STATE_ENDED) {
                        finish(0, 0, "RESOLUÇÃO NÃO DETECTADA", Outcome.UNKNOWN, callback);
                    }
                }
            });
            // Posted before prepare so the 8000 ms deadline also covers a prepare that never
            // answers.
            handler.postDelayed(deadline, 8000);
            probe.setMediaItem(MediaItem.fromUri(source));
            // Prepares without starting playback.
            probe.setPlayWhenReady(false);
            probe.prepare();
        } catch (RuntimeException error) {
            // Posted rather than called so the callback never runs inside the constructor; -1
            // marks a failure without a playback error code.
            handler.post(() -> reportFailure(error, -1, callback));
        }
    }

    private void reportFailure(Throwable error, int code, Callback callback) {
        if (finished) return;
        final StringBuilder causes = new StringBuilder();
        boolean unknownHost = false, timeout = false;
        int depth = 0;
        // Walks up to eight causes, logging a chain such as
        // "ExoPlaybackException>UnknownHostException" and noting a host or timeout failure at any
        // depth.
        for (Throwable item = error; item != null && depth < 8; item = item.getCause(), depth++) {
            if (depth > 0) causes.append('>');
            causes.append(item.getClass().getSimpleName());
            unknownHost = unknownHost || item instanceof UnknownHostException;
            timeout = timeout || item instanceof SocketTimeoutException;
        }
        Log.w("TQSourceInspector", "probe failed code=" + code + " causes=" + causes);
        final String label;
        // An unknown host wins over a timeout, and a timeout over a bad HTTP status.
        if (unknownHost) {
            label = "SERVIDOR NÃO LOCALIZADO · PODE TENTAR";
        } else if (timeout) {
            label = "TEMPO ESGOTADO · PODE TENTAR";
        } else if (code == androidx.media3.common.PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
            label = "SERVIDOR RECUSOU · PODE TENTAR";
        } else {
            label = "NÃO CONFIRMADA · PODE TENTAR";
        }
        finish(0, 0, label, Outcome.ERROR, callback);
    }

    private void finish(int width, int height, String label, Outcome outcome, Callback callback) {
        if (finished) return;
        finished = true;
        // Removing the deadline keeps a later timeout from running; release and callback are
        // posted to the main thread.
        handler.removeCallbacks(deadline);
        handler.post(() -> { releasePlayer(); callback.complete(width, height, label, outcome); });
    }

    /**
     * Clears every pending post, including a finish task already queued, so the callback does not
     * run after this call.
     */
    public void cancel() { finished = true; handler.removeCallbacksAndMessages(null); releasePlayer(); }

    private void releasePlayer() {
        // probe is cleared before release so a second call finds null and does nothing.
        final ExoPlayer player = probe;
        if (player != null) { probe = null; player.release(); }
    }
}
