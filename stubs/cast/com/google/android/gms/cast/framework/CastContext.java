// Stand-in for Google Play services' Cast framework plus a TV receiver (Play services and a Cast TV
// are not here): getSharedInstance makes the TV discoverable as a MediaRouter route, as Play services
// does; selecting that route starts a connected CastSession, unselecting it ends the session.
// PendingResult, Status, Result and ResultCallback are the real ones from play-services-base and
// play-services-basement.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

public class CastContext {
    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    static final String TV_NAME = "TV da Sala";

    private static CastContext shared;

    private final MediaRouteSelector selector =
        new MediaRouteSelector.Builder().addControlCategory(CATEGORY_CAST).build();
    private final SessionManager sessionManager;
    private final TvRouteProvider tvRoutes;

    private CastContext(Context context) {
        sessionManager = new SessionManager(context, selector);
        tvRoutes = new TvRouteProvider(context, sessionManager);
    }

    /**
     * Unlike the real getSharedInstance, this one neither insists on the main thread nor reads an
     * OptionsProvider from the manifest.
     */
    public static CastContext getSharedInstance(Context context) {
        if (shared == null) shared = new CastContext(context.getApplicationContext());
        // Keeps the TV's route registered with the app's MediaRouter (adding it again is a no-op).
        MediaRouter.getInstance(context).addProvider(shared.tvRoutes);
        return shared;
    }

    public SessionManager getSessionManager() { return sessionManager; }

    public MediaRouteSelector getMergedSelector() { return selector; }

    /** The Cast TV on the network, published as one remote route of the Cast category. */
    private static final class TvRouteProvider extends MediaRouteProvider {
        private final SessionManager sessions;

        TvRouteProvider(Context context, SessionManager sessions) {
            super(context);
            this.sessions = sessions;
            IntentFilter cast = new IntentFilter();
            cast.addCategory(CATEGORY_CAST);
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder("cast-tv", TV_NAME)
                    .addControlFilter(cast)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                    .build())
                .build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
                @Override
                public void onSelect() { sessions.start(TV_NAME); }

                @Override
                public void onUnselect(int reason) { sessions.end(); }
            };
        }
    }
}
