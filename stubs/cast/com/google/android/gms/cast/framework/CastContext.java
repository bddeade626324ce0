package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.media.MediaRouteSelector;

public class CastContext {
    public static CastContext getSharedInstance(Context context) { throw new UnsupportedOperationException(); }
    public SessionManager getSessionManager() { throw new UnsupportedOperationException(); }
    public MediaRouteSelector getMergedSelector() { throw new UnsupportedOperationException(); }
}
