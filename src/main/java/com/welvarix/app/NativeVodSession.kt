package com.welvarix.app

object NativeVodSession {
    @Volatile var active = false

    fun finish(reason: String) { TODO() }

    // Called by MainActivity's bridge when the page hands the movie's source list; returns the
    // session generation that PlayMovieSourcesLaunchAction and sourceSnapshot take.
    fun offerSources(title: String, sourcesJson: String): Long = TODO()

    fun sourceSnapshot(generation: Long, title: String): List<Any>? = TODO()
}
