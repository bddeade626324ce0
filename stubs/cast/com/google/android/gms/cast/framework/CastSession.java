package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class CastSession {
    public boolean isConnected() { throw new UnsupportedOperationException(); }
    public CastDevice getCastDevice() { throw new UnsupportedOperationException(); }
    public RemoteMediaClient getRemoteMediaClient() { throw new UnsupportedOperationException(); }
    public PendingResult<Status> sendMessage(String namespace, String message) { throw new UnsupportedOperationException(); }
    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) { throw new UnsupportedOperationException(); }
    public void removeMessageReceivedCallbacks(String namespace) { throw new UnsupportedOperationException(); }
}
