/*
 * Starts PlayerActivity for a stored VOD source session, but only while NativeVodSession still
 * holds a source snapshot for this generation and title. A failed launch closes the session.
 */
package com.welvarix.app

import android.content.Intent

internal class PlayMovieSourcesLaunchAction(
    private val launchGeneration: Long,
    private val title: String,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
            if (NativeVodSession.sourceSnapshot(launchGeneration, title) == null) return
            try {
                val intent = Intent(activity, PlayerActivity::class.java).apply {
                    putExtra("tq_vod_source_session", launchGeneration)
                    putExtra("title", title)
                    addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                }
                activity.startActivity(intent)
                if (activity.fastTvStartup) activity.overridePendingTransition(0, 0)
                // After 120 ms on fast TV startup or 700 ms otherwise, this prepares for native
                // VOD only if the session is still active at that moment.
                activity.root.postDelayed({
                    if (NativeVodSession.active) activity.prepareForNativeVod()
                }, if (activity.fastTvStartup) 120L else 700L)
            } catch (_: Exception) {
                NativeVodSession.finish("error_launch")
                activity.clearVodReturnGuard()
            }
    }
}
