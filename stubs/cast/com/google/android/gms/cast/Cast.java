// Stand-in for Google Play services' Cast framework plus a TV receiver (Play services and a Cast TV
// are not here): the callback through which the TV's receiver answers on a message namespace.
package com.google.android.gms.cast;

public final class Cast {
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
