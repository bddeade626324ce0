/*
 * Opens NativeLiveActivity for one channel owner and expects a result back under
 * nativeLiveRequestCode. If the launch throws, native live is marked inactive and the web UI is
 * brought back in a way chosen by the build variant.
 */
package com.welvarix.app

import android.content.Intent
import android.view.View

internal class OpenNativeChannelsAction(
    private val activity: MainActivity,
    private val cleanOwner: String
) : () -> Unit {
    override fun invoke() {
            try {
                // The lite flag is true on any non-mobile variant, and on mobile only for the
                // owner channels-central-final.
                val intent = Intent(activity, NativeLiveActivity::class.java)
                    .putExtra("owner", cleanOwner)
                    .putExtra(
                        "lite-experience",
                        !activity.mobileVariant || cleanOwner == "channels-central-final"
                    )
                activity.startActivityForResult(intent, activity.nativeLiveRequestCode)
                if (activity.lowEndVariant || activity.fastTvStartup) activity.overridePendingTransition(0, 0)
            } catch (_: Exception) {
                activity.nativeLiveActive = false
                // Low-end builds reopen the lite web at home. A central-shell build that is
                // neither mobile nor touch-mobile restores the single frame. Any other build gets
                // no further recovery.
                when {
                    activity.lowEndVariant -> {
                        activity.wakeLiteWebForDestination("home")
                        activity.web.visibility = View.VISIBLE
                    }
                    activity.centralShellVariant &&
                        !activity.mobileVariant &&
                        !activity.touchMobile -> activity.restoreCentralPortalSingleFrame()
                }
            }
    }
}
