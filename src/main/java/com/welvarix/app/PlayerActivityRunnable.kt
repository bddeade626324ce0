/*
 * Runnable that stores every argument of PlayerActivity.runSequence and passes them unchanged when
 * run, so that call can be handed to anything that executes a Runnable; every argument except the
 * activity may be null.
 */
package com.welvarix.app

import java.util.concurrent.atomic.AtomicInteger

class PlayerActivityRunnable(
    private val activity: PlayerActivity,
    private val url: String?,
    private val index: Int?,
    private val sourceName: String?,
    private val sources: List<*>?,
    private val title: String?,
    private val subtitle: String?,
    private val token: VodPlaybackIdentity.LookupToken?,
    private val sessionToken: AtomicInteger?,
) : Runnable {
    override fun run() {
        PlayerActivity.runSequence(activity, url, index, sourceName, sources, title, subtitle, token, sessionToken)
    }

}
