/*
 * Builds a no-argument action that opens PlayerActivity in loading-only mode for one movie. It
 * hands over the clean title, source ids, aliases, year and TMDB id as extras, plus the web app's
 * origin taken from APP_URL. If building or starting the intent throws, the native VOD session is
 * finished and the return guard is cleared.
 */
package com.welvarix.app

import android.content.Intent
import android.net.Uri

internal class LaunchMovieLoadingAction(
    private val activity: MainActivity,
    private val cleanTitle: String,
    private val sourceIds: List<Int>,
    private val sourceAliases: List<String>,
    private val sourceYear: String,
    private val sourceTmdbId: String
) : () -> Unit {
    override fun invoke() {
            try {
                val uri = Uri.parse(activity.APP_URL)
                val origin = uri.scheme + "://" + uri.authority
                val intent = Intent(activity, PlayerActivity::class.java).apply {
                    putExtra("title", cleanTitle)
                    putExtra("loadingOnly", true)
                    putExtra("tq_vod_source_ids", sourceIds.toIntArray())
                    putExtra("tq_vod_app_origin", origin)
                    putStringArrayListExtra("tq_vod_source_aliases", ArrayList(sourceAliases))
                    putExtra("tq_vod_source_year", sourceYear)
                    putExtra("tq_vod_source_tmdb_id", sourceTmdbId)
                    addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                }
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
            } catch (_: Exception) {
                NativeVodSession.finish("error_launch")
                activity.clearVodReturnGuard()
            }
    }
}
