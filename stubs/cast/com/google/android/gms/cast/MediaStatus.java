package com.google.android.gms.cast;

public class MediaStatus {
    public int getPlayerState() { throw new UnsupportedOperationException(); }
    public int getIdleReason() { throw new UnsupportedOperationException(); }
}
