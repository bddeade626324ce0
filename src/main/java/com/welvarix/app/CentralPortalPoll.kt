package com.welvarix.app

import android.widget.ImageView
import kotlin.jvm.internal.Ref

internal object CentralPortalPoll {
    // The page's answer to the resume request: a positive generation becomes the tracked one, then
    // the poll runs, unless the resume is superseded or already finished.
    @JvmStatic
    fun handleReceive0(flag: Ref.BooleanRef, longRef: Ref.LongRef, activity: MainActivity, poll: () -> Unit, time: Long, imageView: ImageView, value: String) {
        if (!MainActivity.dispatchCentralPortalResumeValid(time, activity, imageView) || flag.element) return
        val generation = value.toLongOrNull() ?: 0L
        if (generation > 0L) longRef.element = generation
        poll()
    }
}
