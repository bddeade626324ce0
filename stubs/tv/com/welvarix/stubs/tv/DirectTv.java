// Stand-in for a TV reached over a direct media route (a Google TV's remote-playback receiver, which
// is not here): a MediaRouteProvider whose one route offers remote playback with queuing. It answers
// RemotePlaybackClient's play, enqueue, stop and end-session requests with session and item ids and
// keeps its queue, the item playing first, so a test can read what the TV holds. Tests register it
// with MediaRouter.addProvider.
package com.welvarix.stubs.tv;

import static androidx.mediarouter.media.MediaControlIntent.*;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import androidx.mediarouter.media.MediaItemMetadata;
import androidx.mediarouter.media.MediaItemStatus;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaSessionStatus;
import java.util.ArrayList;
import java.util.List;

public final class DirectTv extends MediaRouteProvider {
    public static final String NAME = "Google TV do Quarto";

    /** An item the TV holds. */
    public static final class Item {
        public final String id;
        public final String url;
        public final String mimeType;
        public final String title;
        public final int state;

        Item(String id, String url, String mimeType, String title, int state) {
            this.id = id;
            this.url = url;
            this.mimeType = mimeType;
            this.title = title;
            this.state = state;
        }
    }

    public final List<Item> queue = new ArrayList<>();
    /** The open session's id; null while none is open. */
    public String sessionId;
    private int sessions;
    private int items;

    public DirectTv(Context context) {
        super(context);
        IntentFilter remote = new IntentFilter();
        remote.addCategory(CATEGORY_REMOTE_PLAYBACK);
        // RemotePlaybackClient counts a route as playback, queue and session capable only when it lists
        // all of these; the TV answers the ones the app sends (play, enqueue, stop, end session).
        for (String action : new String[] {ACTION_PLAY, ACTION_SEEK, ACTION_GET_STATUS, ACTION_PAUSE,
                ACTION_RESUME, ACTION_STOP, ACTION_ENQUEUE, ACTION_REMOVE, ACTION_START_SESSION,
                ACTION_GET_SESSION_STATUS, ACTION_END_SESSION}) {
            remote.addAction(action);
        }
        setDescriptor(new MediaRouteProviderDescriptor.Builder()
            .addRoute(new MediaRouteDescriptor.Builder("direct-tv", NAME)
                .addControlFilter(remote)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                .build())
            .build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return new RouteController() {
            @Override
            public boolean onControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) {
                return answer(intent, callback);
            }
        };
    }

    private boolean answer(Intent intent, MediaRouter.ControlRequestCallback callback) {
        String action = intent.getAction();
        boolean play = ACTION_PLAY.equals(action);
        boolean item = play || ACTION_ENQUEUE.equals(action);
        boolean end = ACTION_END_SESSION.equals(action);
        // Seek, get status, pause, resume, remove and get session status are listed in the route's
        // filter but come back false here, so a client that sends them gets an unhandled request,
        // whereas a real remote-playback route answers every action it advertises.
        if (!item && !end && !ACTION_STOP.equals(action)) return false; // MediaRouter reports it unhandled
        String asked = intent.getStringExtra(EXTRA_SESSION_ID);
        // Only play may open a session; everything else names the open one.
        if (asked == null ? !play : !asked.equals(sessionId)) {
            callback.onError("No such session: " + asked, null);
            return true;
        }
        Bundle result = new Bundle();
        if (item) {
            Uri uri = intent.getData();
            String scheme = uri == null ? null : uri.getScheme();
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                callback.onError("The TV cannot fetch " + uri, null);
                return true;
            }
            if (play) {
                if (asked == null) sessionId = "session-" + ++sessions;
                queue.clear();
            }
            Bundle metadata = intent.getBundleExtra(EXTRA_ITEM_METADATA);
            // An item's state is set once, when it is added, and never changes, because nothing is
            // actually played: the first item stays playing and later ones stay pending, whereas a
            // real receiver moves items through their states as playback goes on.
            int state = queue.isEmpty() ? MediaItemStatus.PLAYBACK_STATE_PLAYING : MediaItemStatus.PLAYBACK_STATE_PENDING;
            Item added = new Item("item-" + ++items, uri.toString(), intent.getType(),
                metadata == null ? "" : metadata.getString(MediaItemMetadata.KEY_TITLE, ""), state);
            queue.add(added);
            result.putString(EXTRA_ITEM_ID, added.id);
            result.putBundle(EXTRA_ITEM_STATUS, new MediaItemStatus.Builder(state).build().asBundle());
        } else {
            // Stop ends playback and empties the queue; end session also closes the session.
            queue.clear();
        }
        result.putString(EXTRA_SESSION_ID, sessionId);
        result.putBundle(EXTRA_SESSION_STATUS, new MediaSessionStatus.Builder(
            end ? MediaSessionStatus.SESSION_STATE_ENDED : MediaSessionStatus.SESSION_STATE_ACTIVE).build().asBundle());
        if (end) sessionId = null;
        callback.onResult(result);
        return true;
    }
}
