/*
 * Receives the page's answer to canTakeBack() for one back press and passes it to
 * MainActivity.onCanTakeBackAnswer, which evaluates takeBackScript on a true answer and otherwise
 * removes timeout and gives the normal back.
 */
package com.welvarix.app

import android.webkit.ValueCallback
import kotlin.jvm.internal.Ref

/**
 * Forwards each received string to onCanTakeBackAnswer. The timeout is handed on and never run
 * here, and the Ref flags stay shared.
 */
internal class CanTakeBackCallback(
    private val completed: Ref.BooleanRef,
    private val activity: MainActivity,
    private val taken: Ref.BooleanRef,
    private val timeout: Runnable,
    private val request: Int,
    private val canTake: Ref.BooleanRef,
    private val capture: Ref.ObjectRef<() -> Boolean>,
    private val takeBackScript: String
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        MainActivity.onCanTakeBackAnswer(completed, activity, taken, timeout, request, canTake, capture, takeBackScript, value)
    }
}
