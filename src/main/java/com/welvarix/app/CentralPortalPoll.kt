/*
 * The step between the page's answer to a resume and the polling after it: the answer is checked
 * against the current resume, read as a generation, and control passes to poll.
 */
package com.welvarix.app

import android.widget.ImageView
import kotlin.jvm.internal.Ref

internal object CentralPortalPoll {
    // The page's answer to the resume request: a positive generation becomes the tracked one, then
    // the poll runs, unless the resume is superseded or already finished.
    @JvmStatic
    fun onResumeAnswer(completed: Ref.BooleanRef, scriptGeneration: Ref.LongRef, activity: MainActivity, poll: () -> Unit, generation: Long, guard: ImageView, value: String) {
        if (!MainActivity.isCentralPortalResumeCurrent(generation, activity, guard) || completed.element) return
        // Worked: "7" tracks generation 7; "0", "null" or any non-number leave the tracked value
        // as it was.
        val answered = value.toLongOrNull() ?: 0L
        if (answered > 0L) scriptGeneration.element = answered
        poll()
    }
}
