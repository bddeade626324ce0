package com.welvarix.app

import android.webkit.ValueCallback
import kotlin.jvm.internal.Ref

/**
 * Forwards each received string to handleReceive149. The runnable is handed on and never run here,
 * and the Ref flags stay shared.
 */
internal class MainActivityValueCallback149(
    private val flagA: Ref.BooleanRef,
    private val activity: MainActivity,
    private val flagB: Ref.BooleanRef,
    private val runnable: Runnable,
    private val index: Int,
    private val flagC: Ref.BooleanRef,
    private val holder: Ref.ObjectRef<Any?>,
    private val text: String
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        MainActivity.handleReceive149(flagA, activity, flagB, runnable, index, flagC, holder, text, value)
    }
}
