package com.welvarix.app

import android.app.Activity
import java.util.concurrent.atomic.AtomicInteger

class PlayerActivity : Activity() {
    companion object {
        @JvmStatic
        fun runSequence(
            activity: PlayerActivity, url: String?, index: Int?, sourceName: String?, sources: List<*>?,
            title: String?, subtitle: String?, token: VodPlaybackIdentity.LookupToken?, sessionToken: AtomicInteger?,
        ) { TODO() }
    }
}
