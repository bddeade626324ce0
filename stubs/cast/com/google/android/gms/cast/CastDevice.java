package com.google.android.gms.cast;

public class CastDevice {
    public String getFriendlyName() { throw new UnsupportedOperationException(); }
}
