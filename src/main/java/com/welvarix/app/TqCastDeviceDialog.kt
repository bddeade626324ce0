package com.welvarix.app

import android.app.Activity
import android.app.Dialog
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

class TqCastDeviceDialog(
    activity: Activity,
    private val selector: MediaRouteSelector,
    private val selectRoute: Boolean? = null,
    private val onRoute: (MediaRouter.RouteInfo) -> Unit,
) : Dialog(activity) {
    fun showConnected(name: String) { TODO() }
}
