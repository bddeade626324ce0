// Stand-in for Google Play services' Cast framework plus a TV receiver: the TV a session reached,
// named as its media route is.
package com.google.android.gms.cast;

public class CastDevice {
    private final String friendlyName;

    public CastDevice(String friendlyName) { this.friendlyName = friendlyName; }

    public String getFriendlyName() { return friendlyName; }
}
