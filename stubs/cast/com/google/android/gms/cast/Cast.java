package com.google.android.gms.cast;

public final class Cast {
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
