/*
 * Handles the receiver's answer to loading the first trailer of a queue through a direct
 * RemotePlaybackClient. On success it updates the active chooser, runs the start callback and
 * shows a toast on the UI thread, then queues the remaining items from index 1 if the device
 * supports queuing. On error it clears the shared trailer-queue client and route id if they still
 * point at this client, releases the client and fails the pending queue.
 */
package com.welvarix.app

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.mediarouter.media.MediaItemStatus
import androidx.mediarouter.media.MediaSessionStatus
import androidx.mediarouter.media.RemotePlaybackClient

class TqCastBridgeLoadRemoteMediaQueueCallback internal constructor(
    private val activity: Activity,
    private val current: TqCastBridge.QueueMedia,
    private val client: RemotePlaybackClient,
    private val pending: TqCastBridge.PendingMediaQueue,
    private val deviceName: String,
) : RemotePlaybackClient.ItemActionCallback() {
    override fun onResult(
        data: Bundle,
        sessionId: String,
        sessionStatus: MediaSessionStatus?,
        itemId: String,
        itemStatus: MediaItemStatus,
    ) {
        activity.runOnUiThread {
            TqCastBridge.activeChooser?.get()?.showConnected(deviceName)
            pending.onStarted.run()
            Toast.makeText(activity, "${pending.items.size} trailers preparados na TV", Toast.LENGTH_SHORT).show()
        }
        Log.i("TQCast", "Direct receiver accepted ${current.title}; session=$sessionId")
        if (client.isQueuingSupported) {
            // Starts at 1 because index 0 is the trailer just accepted; from here each accepted
            // item chains to the next.
            TqCastBridge.enqueueRemoteMedia(client, pending, 1)
        } else {
            Log.w("TQCast", "Selected TV does not advertise queue support")
        }
    }

    override fun onError(error: String?, code: Int, data: Bundle?) {
        Log.e("TQCast", "Direct receiver rejected first trailer: code=$code error=$error")
        // Only resets the shared fields when they still hold this client, so a newer queue client
        // is left alone.
        if (TqCastBridge.trailerQueueClient === client) {
            TqCastBridge.trailerQueueClient = null
            TqCastBridge.trailerQueueRouteId = ""
        }
        client.release()
        TqCastBridge.failRemoteMediaQueue(pending, "A TV não conseguiu abrir este trailer")
    }

}
