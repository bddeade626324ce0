/*
 * Returns true only while the back request is current, not yet completed, and the activity allows
 * central discover back capture.
 */
package com.welvarix.app

import kotlin.jvm.internal.Ref

internal class OnBackPressedCaptureCheck(
    private val completed: Ref.BooleanRef,
    private val activity: MainActivity,
    private val request: Int
) : () -> Boolean {
    override fun invoke(): Boolean =
        MainActivity.isCurrentBackRequest(request, activity) && !completed.element && activity.canCaptureCentralDiscoverBack()
}
