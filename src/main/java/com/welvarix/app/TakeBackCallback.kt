/*
 * Delivers the string answer of a take-back request to MainActivity.onTakeBackAnswer.
 */
package com.welvarix.app

import android.webkit.ValueCallback
import kotlin.jvm.internal.Ref

/**
 * Nothing is kept here. The received string and the shared Ref state go straight to
 * onTakeBackAnswer.
 */
internal class TakeBackCallback(
    private val completed: Ref.BooleanRef,
    private val request: Int,
    private val activity: MainActivity,
    private val capture: Ref.ObjectRef<() -> Boolean>,
    private val timeout: Runnable,
    private val taken: Ref.BooleanRef
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        // completed and taken are shared Refs and the function inside capture can be swapped.
        // Their states at answer time, not at construction, reach onTakeBackAnswer.
        MainActivity.onTakeBackAnswer(completed, request, activity, capture, timeout, taken, value)
    }
}
