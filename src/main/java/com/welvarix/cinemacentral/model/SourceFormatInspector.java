/*
 * Runs a short-lived, silent ExoPlayer preparation against a URL with the given Referer and
 * User-Agent, then reports one outcome through the callback. Track, error and state events from
 * the player, plus an 8-second deadline, all race to call finish; the finished flag lets only the
 * first one through. finish and cancel both release the player, and the callback always runs from
 * a main-looper post rather than inside the event that produced it.
 */
package com.welvarix.cinemacentral.model;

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

/**
 * Prepares a muted probe player for a source and reports the video resolution
 * when its track formats show a single fixed size.
 */
public final class SourceFormatInspector {
    public enum Outcome { FORMAT, UNKNOWN, TIMEOUT, ERROR }

    public interface Callback {
        void complete(int width, int height, String message, Outcome outcome);
    }

    /**
     * Bound to the main looper; the deadline, completion and release posts all go through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deadline;
    private ExoPlayer probe;
    /**
     * Once true, every later event, failure and the deadline are ignored.
     */
    private boolean finished;

    public SourceFormatInspector(
            Context context,
            String url,
            String referer,
            String userAgent,
            Callback callback) {
        // Fires only if no other outcome arrives first, since finish removes it.
        deadline = () -> finish(0, 0, "TEMPO ESGOTADO · PODE TENTAR", Outcome.TIMEOUT, callback);
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", referer);
            headers.put("Accept", "*/*");
            DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                    .setUserAgent(userAgent)
                    .setAllowCrossProtocolRedirects(true)
                    .setDefaultRequestProperties(headers)
                    .setConnectTimeoutMs(4000)
                    .setReadTimeoutMs(4000);
            DefaultMediaSourceFactory sources = new DefaultMediaSourceFactory(
                    new DefaultDataSource.Factory(context, http));
            // Buffer durations are min, max, for-playback and after-rebuffer, all kept small so
            // the probe downloads little.
            probe = new ExoPlayer.Builder(context)
                    .setMediaSourceFactory(sources)
                    .setLoadControl(new DefaultLoadControl.Builder()
                            .setBufferDurationsMs(500, 1500, 250, 500)
                            .build())
                    .build();
            probe.setVolume(0f);
            // All three track types are disabled so nothing is decoded; formats are read from the
            // track groups the player reports.
            probe.setTrackSelectionParameters(probe.getTrackSelectionParameters()
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true)
                    .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true)
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build());
            probe.addListener(new Player.Listener() {
                @Override
                public void onTracksChanged(Tracks tracks) {
                    // A timeline window carrying a manifest marks a manifest-based stream, so no
                    // fixed size is claimed for it.
                    if (probe != null && !probe.getCurrentTimeline().isEmpty()
                            && probe.getCurrentTimeline().getWindow(probe.getCurrentMediaItemIndex(),
                            new Timeline.Window()).manifest != null) {
                        finish(0, 0, "STREAM · CONFIRMAR AO REPRODUZIR", Outcome.UNKNOWN, callback);
                        return;
                    }
                    int width = 0;
                    int height = 0;
                    boolean variable = false;
                    boolean unknown = false;
                    boolean anyVideo = false;
                    // With two video tracks at 1920x1080 and 1280x720, variable is set and the
                    // result is adaptive. A track without a positive width and height sets
                    // unknown.
                    for (Tracks.Group group : tracks.getGroups()) {
                        if (group.getType() != C.TRACK_TYPE_VIDEO) {
                            continue;
                        }
                        anyVideo = true;
                        for (int index = 0; index < group.length; index++) {
                            Format format = group.getTrackFormat(index);
                            if (format.width > 0 && format.height > 0) {
                                if (width > 0 && (width != format.width || height != format.height)) {
                                    variable = true;
                                }
                                width = format.width;
                                height = format.height;
                            } else {
                                unknown = true;
                            }
                        }
                    }
                    if (width > 0 && height > 0) {
                        if (variable || unknown) {
                            finish(0, 0, "ADAPTATIVA · CONFIRMAR AO REPRODUZIR", Outcome.UNKNOWN, callback);
                        } else {
                            finish(width, height, "FORMATO DO VÍDEO DETECTADO", Outcome.FORMAT, callback);
                        }
                    } else if (anyVideo) {
                        finish(0, 0, "RESOLUÇÃO NÃO DETECTADA", Outcome.UNKNOWN, callback);
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    reportFailure(error, error.errorCode, callback);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    // Usually a no-op, because tracks are reported first; otherwise it settles the
                    // outcome when readiness comes without a usable size.
                    if (state == Player.STATE_READY || state == Player.STATE_ENDED) {
                        finish(0, 0, "RESOLUÇÃO NÃO DETECTADA", Outcome.UNKNOWN, callback);
                    }
                }
            });
            // Posted before prepare so that even a stalled preparation ends with the timeout
            // outcome.
            handler.postDelayed(deadline, 8_000);
            probe.setMediaItem(MediaItem.fromUri(url));
            probe.setPlayWhenReady(false);
            probe.prepare();
        } catch (RuntimeException e) {
            // Posted rather than called directly, so the callback never runs during construction.
            // Code -1 yields the generic message unless the cause chain shows a host or timeout
            // failure.
            handler.post(() -> reportFailure(e, -1, callback));
        }
    }

    /**
     * Logs only the exception class names of the cause chain and the player
     * error code, then reports a failure message.
     */
    private void reportFailure(Throwable failure, int playerCode, Callback callback) {
        if (finished) return;
        StringBuilder causes = new StringBuilder();
        boolean host = false;
        boolean timeout = false;
        // Walks at most 8 causes, building something like
        // "PlaybackException>HttpDataSourceException>UnknownHostException".
        for (int depth = 0; failure != null && depth < 8; failure = failure.getCause(), depth++) {
            if (depth > 0) causes.append('>');
            causes.append(failure.getClass().getSimpleName());
            host |= failure instanceof UnknownHostException;
            timeout |= failure instanceof SocketTimeoutException;
        }
        Log.w("TQSourceInspector",
                "probe failed code=" + playerCode + " causes=" + causes);
        // The messages are ranked: host lookup first, then socket timeout, then a bad HTTP status,
        // then the generic one.
        finish(
                0,
                0,
                host ? "SERVIDOR NÃO LOCALIZADO · PODE TENTAR"
                        : timeout ? "TEMPO ESGOTADO · PODE TENTAR"
                        : playerCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
                        ? "SERVIDOR RECUSOU · PODE TENTAR" : "NÃO CONFIRMADA · PODE TENTAR",
                Outcome.ERROR,
                callback);
    }

    private void finish(int width, int height, String message, Outcome outcome, Callback callback) {
        if (finished) return;
        finished = true;
        handler.removeCallbacks(deadline);
        // Release and callback run on a later main-looper turn, outside the listener method that
        // triggered them.
        handler.post(() -> {
            releasePlayer();
            callback.complete(width, height, message, outcome);
        });
    }

    public void cancel() {
        finished = true;
        // Clearing all messages also drops an already posted completion, so the callback never
        // runs after cancel.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    private void releasePlayer() {
        if (probe != null) {
            ExoPlayer current = probe;
            // Cleared before release so that a listener firing during teardown sees null and skips
            // its timeline checks.
            probe = null;
            current.release();
        }
    }
}
