// Stand-in for Google Play services' Cast framework plus a TV receiver: keeps the session with the TV
// whose route is selected in MediaRouter.
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import com.google.android.gms.cast.CastDevice;

public class SessionManager {
    private final Context context;
    private final MediaRouteSelector castRoutes;
    private CastSession current;

    SessionManager(Context context, MediaRouteSelector castRoutes) {
        this.context = context;
        this.castRoutes = castRoutes;
    }

    public CastSession getCurrentCastSession() { return current; }

    /** Ends the session and, as Play services does, gives up the TV's route in MediaRouter. */
    public void endCurrentSession(boolean stopCasting) {
        end();
        MediaRouter router = MediaRouter.getInstance(context);
        if (router.getSelectedRoute().matchesSelector(castRoutes)) {
            router.unselect(stopCasting ? MediaRouter.UNSELECT_REASON_STOPPED : MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }
    }

    void start(String deviceName) {
        end();
        current = new CastSession(new CastDevice(deviceName));
    }

    void end() {
        if (current != null) current.end();
        current = null;
    }
}
