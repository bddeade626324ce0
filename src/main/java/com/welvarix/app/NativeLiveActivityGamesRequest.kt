/*
 * Packages one call of NativeLiveActivity.fetchSignedInGames as a Callable so it can be handed to
 * an executor and run later. All seven arguments are fixed at construction, and nothing is read
 * again when call runs.
 */
package com.welvarix.app

import java.util.concurrent.Callable

internal class NativeLiveActivityGamesRequest(
    private val activity: NativeLiveActivity,
    private val central: String,
    private val credentials: NativeLiveActivity.P2pCredentials,
    private val connectTimeoutMs: Int,
    private val readTimeoutMs: Int,
    private val startedAt: Long,
    private val expectedStatus: Int
) : Callable<Any?> {
    /**
     * Runs fetchSignedInGames with the captured values. Its result or exception goes straight to
     * whoever calls call.
     */
    override fun call(): Any? =
        NativeLiveActivity.fetchSignedInGames(activity, central, credentials, connectTimeoutMs, readTimeoutMs, startedAt, expectedStatus)
}
