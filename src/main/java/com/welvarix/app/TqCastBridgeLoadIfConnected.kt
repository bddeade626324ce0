/*
 * Handles the receiver's answer to a Cast media load and does all of its work on the UI thread. On
 * success it runs the pending cast's start callback, shows a toast and schedules two diagnostic
 * logs of the receiver state. On failure it logs the status code and message and shows a long
 * toast, whose wording depends on whether the pending cast is live.
 */
package com.welvarix.app

import android.app.Activity
import android.util.Log
import android.widget.Toast

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback

internal class TqCastBridgeLoadIfConnected(
    private val activity: Activity,
    private val pending: TqCastBridge.PendingCast,
    private val remote: RemoteMediaClient,
) : ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        // Switches to the UI thread because the toasts and the pending.onStarted callback below
        // run there.
        activity.runOnUiThread {
            if (result.status.isSuccess) {
                Log.i("TQCast", "Receiver accepted media")
                pending.onStarted.run()
                Toast.makeText(activity, "Reproduzindo na TV", Toast.LENGTH_SHORT).show()
                // Logs the player state, idle reason and approximate position 2 and 6 seconds
                // after acceptance; mediaStatus is read again at each delay, so each log shows the
                // state at that moment.
                listOf(2_000L, 6_000L).forEach { delay ->
                    TqCastBridge.main.postDelayed(
                        {
                            val status = remote.mediaStatus
                            Log.i(
                                "TQCast",
                                "Receiver state=${status?.playerState} idle=${status?.idleReason} position=${remote.approximateStreamPosition}",
                            )
                        },
                        delay,
                    )
                }
            } else {
                Log.w(
                    "TQCast",
                    "Receiver rejected media: ${result.status.statusCode} ${result.status.statusMessage}",
                )
                // The live flag picks the advice: try another quality for a channel, or another
                // source otherwise.
                Toast.makeText(
                    activity,
                    if (pending.live) {
                        "Este canal não respondeu no Chromecast. Tente outra qualidade."
                    } else {
                        "Esta fonte não respondeu no Chromecast. Tente outra fonte."
                    },
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }
}
