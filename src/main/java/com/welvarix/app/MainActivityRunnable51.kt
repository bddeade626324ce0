package com.welvarix.app

import android.widget.ImageView
import kotlin.jvm.internal.Ref

/**
 * The IntRef and ObjectRef holders outlive one run, so values that handleRun51 writes remain
 * visible to later callbacks sharing them.
 */
internal class MainActivityRunnable51(
    private val flag: Ref.BooleanRef,
    private val activity: MainActivity,
    private val imageView: ImageView,
    private val time1: Long,
    private val holder: Ref.ObjectRef<Any?>,
    private val intRef1: Ref.IntRef,
    private val intRef2: Ref.IntRef,
    private val function: () -> Unit,
    private val time2: Long
) : Runnable {
    override fun run() {
        MainActivity.handleRun51(flag, activity, imageView, time1, holder, intRef1, intRef2, function, time2)
    }
}
