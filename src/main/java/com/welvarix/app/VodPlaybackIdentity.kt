/*
 * Wraps an intent generation so a playback request can be matched against PlayerActivity's current
 * one.
 */
package com.welvarix.app

object VodPlaybackIdentity {
    // Marks one playback request with the generation of the intent it came from; it is stale once
    // PlayerActivity has taken a newer intent.
    class LookupToken(val generation: Int)
}
