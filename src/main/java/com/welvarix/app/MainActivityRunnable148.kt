package com.welvarix.app

import kotlin.jvm.internal.Ref

/**
 * The Ref holders are shared, so changes made by handleRun148 are seen by other callbacks.
 */
internal class MainActivityRunnable148(
    private val flagA: Ref.BooleanRef,
    private val flagB: Ref.BooleanRef,
    private val activity: MainActivity,
    private val index: Int,
    private val holder: Ref.ObjectRef<Any?>
) : Runnable {
    override fun run() {
        MainActivity.handleRun148(flagA, flagB, activity, index, holder)
    }
}
