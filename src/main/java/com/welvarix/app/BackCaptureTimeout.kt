/*
 * Posted by MainActivity.onBackPressed to run BACK_CAPTURE_LIMIT_MS after a capturable back press;
 * it hands that press's flags and number to MainActivity.onBackCaptureTimeout, which gives the
 * normal back unless the page took it.
 */
package com.welvarix.app

import kotlin.jvm.internal.Ref

/**
 * The Ref holders are shared, so changes made by onBackCaptureTimeout are seen by other callbacks.
 */
internal class BackCaptureTimeout(
    private val completed: Ref.BooleanRef,
    private val taken: Ref.BooleanRef,
    private val activity: MainActivity,
    private val request: Int,
    private val capture: Ref.ObjectRef<() -> Boolean>
) : Runnable {
    override fun run() {
        MainActivity.onBackCaptureTimeout(completed, taken, activity, request, capture)
    }
}
