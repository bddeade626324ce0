package com.welvarix.app

import kotlin.jvm.internal.Ref

/**
 * Both functions are passed on uninvoked, so handleRun39 decides whether and when each one runs.
 */
internal class MainActivityRunnable39(
    private val flag: Ref.BooleanRef,
    private val function: () -> Unit,
    private val time1: Long,
    private val time2: Long,
    private val time3: Long,
    private val activity: MainActivity,
    private val function1: () -> Unit
) : Runnable {
    override fun run() {
        MainActivity.handleRun39(flag, function, time1, time2, time3, activity, function1)
    }
}
