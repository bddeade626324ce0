/*
 * Session callback that releases its RemotePlaybackClient when the session action completes,
 * whether the receiver reports success or an error, so either outcome frees the client.
 */
package com.welvarix.app

import android.os.Bundle

import androidx.mediarouter.media.MediaSessionStatus
import androidx.mediarouter.media.RemotePlaybackClient

class TqCastBridgeEndDirectTrailerSessionCallback internal constructor(
    private val client: RemotePlaybackClient,
) : RemotePlaybackClient.SessionActionCallback() {
    override fun onResult(data: Bundle, sessionId: String, sessionStatus: MediaSessionStatus?) {
        client.release()
    }

    override fun onError(error: String?, code: Int, data: Bundle?) {
        client.release()
    }

}
