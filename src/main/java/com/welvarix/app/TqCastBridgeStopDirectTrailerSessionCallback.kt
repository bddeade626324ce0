/*
 * Session callback for stopping a direct trailer session: a failure is only logged and a success
 * is ignored, so neither outcome changes any state.
 */
package com.welvarix.app

import android.os.Bundle
import android.util.Log

import androidx.mediarouter.media.MediaSessionStatus
import androidx.mediarouter.media.RemotePlaybackClient

class TqCastBridgeStopDirectTrailerSessionCallback internal constructor() : RemotePlaybackClient.SessionActionCallback() {
    override fun onError(error: String?, code: Int, data: Bundle?) {
        Log.w("TQCast", "Unable to stop direct trailer session: $code $error")
    }

    override fun onResult(data: Bundle, sessionId: String, sessionStatus: MediaSessionStatus?) = Unit
}
