package com.welvarix.app

import android.graphics.Bitmap
import android.view.PixelCopy
import kotlin.jvm.internal.Ref

/**
 * Carries the bitmap and timing values into the PixelCopy result. copyResult is the raw PixelCopy
 * status, passed on unchecked, so handlePixelCopy40 decides success or failure.
 */
internal class MainActivityPixelCopyListener40(
    private val activity: MainActivity,
    private val runnable: Runnable,
    private val time1: Long,
    private val bitmap: Bitmap,
    private val function: () -> Unit,
    private val flag: Boolean,
    private val function1: () -> Unit,
    private val function2: () -> Unit,
    private val time2: Long,
    private val time3: Long,
    private val flagRef: Ref.BooleanRef
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        MainActivity.handlePixelCopy40(
            activity,
            runnable,
            time1,
            bitmap,
            function,
            flag,
            function1,
            function2,
            time2,
            time3,
            flagRef,
            copyResult
        )
    }
}
