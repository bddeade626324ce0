/*
 * Item callback that walks a pending trailer queue one entry at a time. Each item the receiver
 * accepts calls TqCastBridge.enqueueRemoteMedia for the following index.
 */
package com.welvarix.app

import android.os.Bundle
import android.util.Log

import androidx.mediarouter.media.MediaItemStatus
import androidx.mediarouter.media.MediaSessionStatus
import androidx.mediarouter.media.RemotePlaybackClient

class TqCastBridgeEnqueueRemoteMediaCallback internal constructor(
    private val client: RemotePlaybackClient,
    private val pending: TqCastBridge.PendingMediaQueue,
    private val index: Int,
) : RemotePlaybackClient.ItemActionCallback() {
    override fun onResult(
        data: Bundle,
        sessionId: String,
        sessionStatus: MediaSessionStatus?,
        itemId: String,
        itemStatus: MediaItemStatus,
    ) {
        // Moves forward by one, so when item 1 is accepted, item 2 is requested; this callback
        // does no bounds check itself.
        TqCastBridge.enqueueRemoteMedia(client, pending, index + 1)
    }

    override fun onError(error: String?, code: Int, data: Bundle?) {
        // An error ends the chain here because nothing more is enqueued; the log records how far
        // it got, for example 3/5.
        Log.w("TQCast", "Queue stopped at $index/${pending.items.size}: code=$code error=$error")
    }

}
