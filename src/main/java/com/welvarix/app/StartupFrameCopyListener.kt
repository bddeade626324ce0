/*
 * Receives the result of a PixelCopy request made during startup. It forwards that result to
 * MainActivity.onStartupFrameCopied together with the startup state captured when the request was
 * made.
 */
package com.welvarix.app

import android.graphics.Bitmap
import android.view.PixelCopy
import kotlin.jvm.internal.Ref

/**
 * Carries the bitmap and timing values into the PixelCopy result. copyResult is the raw PixelCopy
 * status, passed on unchecked, so onStartupFrameCopied decides success or failure.
 */
internal class StartupFrameCopyListener(
    private val activity: MainActivity,
    private val next: Runnable,
    private val startedAt: Long,
    private val bitmap: Bitmap,
    private val reveal: () -> Unit,
    private val fastTvStartup: Boolean,
    private val check: () -> Unit,
    private val markShown: () -> Unit,
    private val revealLimitMs: Long,
    private val checkIntervalMs: Long,
    private val revealed: Ref.BooleanRef
) : PixelCopy.OnPixelCopyFinishedListener {
    /**
     * copyResult goes last after the captured fields, matching the parameter order of
     * onStartupFrameCopied. revealed is a shared Ref, so a reveal recorded through it elsewhere is
     * visible there.
     */
    override fun onPixelCopyFinished(copyResult: Int) {
        MainActivity.onStartupFrameCopied(
            activity,
            next,
            startedAt,
            bitmap,
            reveal,
            fastTvStartup,
            check,
            markShown,
            revealLimitMs,
            checkIntervalMs,
            revealed,
            copyResult
        )
    }
}
