/*
 * Reports, on the UI thread, whether the Cast transport accepted a YouTube message. The generation
 * value ties this callback to one request.
 */
package com.welvarix.app

import android.app.Activity
import android.util.Log
import android.widget.Toast

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status

internal class TqCastBridgeLoadYoutubeIfConnected(
    private val activity: Activity,
    private val generation: Long,
) : ResultCallback<Status> {
    override fun onResult(status: Status) {
        activity.runOnUiThread {
            if (status.isSuccess) {
                Log.i("TQCast", "YouTube command accepted by Cast transport")
                Toast.makeText(activity, "Abrindo vídeo na TV…", Toast.LENGTH_SHORT).show()
            } else {
                // Clears the pending marker only while it still matches this request, so a failure
                // of an older request cannot cancel a newer one; for example, with generation 3
                // and a pending value of 4, nothing is reset.
                if (TqCastBridge.pendingYoutubeGeneration == generation) {
                    TqCastBridge.pendingYoutubeGeneration = 0L
                }
                Log.w(
                    "TQCast",
                    "YouTube message rejected: ${status.statusCode} ${status.statusMessage}",
                )
                Toast.makeText(activity, "A TV não recebeu o vídeo", Toast.LENGTH_LONG).show()
            }
        }
    }

}
