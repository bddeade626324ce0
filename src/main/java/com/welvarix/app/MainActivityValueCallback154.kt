package com.welvarix.app

import android.webkit.ValueCallback
import kotlin.jvm.internal.Ref

/**
 * Nothing is kept here. The received string and the shared Ref state go straight to
 * handleReceive154.
 */
internal class MainActivityValueCallback154(
    private val flagA: Ref.BooleanRef,
    private val index: Int,
    private val activity: MainActivity,
    private val holder: Ref.ObjectRef<Any?>,
    private val runnable: Runnable,
    private val flagB: Ref.BooleanRef
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        MainActivity.handleReceive154(flagA, index, activity, holder, runnable, flagB, value)
    }
}
