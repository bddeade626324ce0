/*
 * Keeps one process-wide VOD session. offerSources parses and stores a source list under a new
 * generation, sourceSnapshot returns it only to a caller holding that generation and title, and
 * finish clears it and records why it ended. Generation, title and snapshot change only under the
 * object's lock, while active and endReason are volatile so readers without the lock see the
 * latest write.
 */
package com.welvarix.app

import com.welvarix.cinemacentral.api.OfficialApiClient
import com.welvarix.cinemacentral.model.SourceOption
import org.json.JSONArray

object NativeVodSession {
    @Volatile var active = false

    // Why the last session ended ("no_sources", "error_lookup", "error_launch", "closed").
    @Volatile var endReason = ""
        private set

    private var generation = 0L
    private var snapshotTitle = ""
    private var snapshot: List<SourceOption>? = null

    @Synchronized
    fun finish(reason: String) {
        active = false
        endReason = reason
        snapshot = null
    }

    // Called by MainActivity's bridge when the page hands the movie's source list; returns the
    // session generation that PlayMovieSourcesLaunchAction and sourceSnapshot take.
    @Synchronized
    fun offerSources(title: String, sourcesJson: String): Long {
        // Same filtering, de-duplication and order as the central's list.
        snapshot = OfficialApiClient().parseSources(JSONArray(sourcesJson))
        snapshotTitle = title
        active = true
        // This is a pre-increment, so the first offer returns 1. A caller passing 0 or -1 never
        // gets a list.
        return ++generation
    }

    // The offered list, only for the generation and title it was offered under.
    @Synchronized
    fun sourceSnapshot(generation: Long, title: String): List<SourceOption>? =
        if (generation == this.generation && title == snapshotTitle) snapshot else null
}
