// Stand-in for Google Play services' Cast framework plus a TV receiver: PendingResult, the pending
// answer of a Cast call (the real one is in play-services-base, which is not here; Status, Result
// and ResultCallback come from the served play-services-basement).
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
