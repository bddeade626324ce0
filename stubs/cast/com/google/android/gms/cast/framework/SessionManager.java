package com.google.android.gms.cast.framework;

public class SessionManager {
    public CastSession getCurrentCastSession() { throw new UnsupportedOperationException(); }
    public void endCurrentSession(boolean stopCasting) { throw new UnsupportedOperationException(); }
}
