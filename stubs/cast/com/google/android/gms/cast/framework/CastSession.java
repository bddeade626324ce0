// Stand-in for Google Play services' Cast framework plus a TV receiver: a connected session with the
// TV. Its YouTube receiver reads the namespace messages sent to it (youtube.load / enqueue / quality /
// stop), keeps what it plays and what is queued, and answers each with a youtube.status message
// delivered to the registered callback on the main looper.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class CastSession {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CastDevice device;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();
    private boolean connected = true;

    // The receiver's YouTube player.
    private String state = "idle";
    private String videoId = "";
    private String quality = "auto";
    private final List<String> queue = new ArrayList<>();

    CastSession(CastDevice device) { this.device = device; }

    public boolean isConnected() { return connected; }

    public CastDevice getCastDevice() { return device; }

    public RemoteMediaClient getRemoteMediaClient() { return remoteMediaClient; }

    /** The transport takes the message while connected; the receiver reads it a moment later. */
    public PendingResult<Status> sendMessage(String namespace, String message) {
        if (!connected) return answer(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Cast session not connected"));
        main.post(() -> receive(namespace, message));
        return answer(Status.RESULT_SUCCESS);
    }

    /**
     * Unlike the real method, which declares IOException, registering here cannot fail.
     */
    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) {
        callbacks.put(namespace, callback);
    }

    public void removeMessageReceivedCallbacks(String namespace) { callbacks.remove(namespace); }

    void end() {
        connected = false;
        callbacks.clear();
    }

    /**
     * The real framework forwards messages to a receiver app on the TV; here the session itself
     * plays that receiver. It ignores non-JSON text and any type but the four youtube ones, and
     * replies a main-looper turn later.
     */
    private void receive(String namespace, String message) {
        JSONObject in;
        try {
            in = new JSONObject(message);
        } catch (JSONException e) {
            return; // not a receiver message
        }
        String about = videoId;
        switch (in.optString("type")) {
            case "youtube.load":
                about = in.optString("videoId");
                if (about.matches("[A-Za-z0-9_-]{11}")) {
                    videoId = about;
                    quality = in.optString("quality", quality);
                    state = "playing";
                } else {
                    state = "error";
                }
                break;
            case "youtube.enqueue":
                queue.add(in.optString("videoId"));
                break;
            case "youtube.quality":
                quality = in.optString("quality", quality);
                break;
            case "youtube.stop":
                state = "stopped";
                if (in.optBoolean("clearQueue")) queue.clear();
                break;
            default:
                return;
        }
        try {
            String status = new JSONObject()
                .put("type", "youtube.status")
                .put("state", state)
                .put("videoId", about)
                .put("quality", quality)
                .put("queueLength", queue.size())
                .toString();
            main.post(() -> {
                Cast.MessageReceivedCallback callback = callbacks.get(namespace);
                if (callback != null) callback.onMessageReceived(device, namespace, status);
            });
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result to its callback on the main looper, as Play services does. */
    private <R extends Result> PendingResult<R> answer(R result) {
        return PendingResults.immediatePendingResult(result);
    }
}
