/*
 * Receives the string answer of a startup readiness check and forwards it, with the captured
 * startup state, to MainActivity.onStartupReadyAnswer.
 */
package com.welvarix.app

import android.webkit.ValueCallback
import kotlin.jvm.internal.Ref

/**
 * Only revealed is shared mutable state. The times, shownScript and fastTvStartup are snapshots
 * taken when this callback was built.
 */
internal class StartupReadyCallback(
    private val startedAt: Long,
    private val activity: MainActivity,
    private val revealed: Ref.BooleanRef,
    private val fastTvStartup: Boolean,
    private val shownScript: String,
    private val revealLimitMs: Long,
    private val reveal: () -> Unit,
    private val check: () -> Unit,
    private val checkIntervalMs: Long
) : ValueCallback<String> {
    /**
     * When this callback is used with WebView.evaluateJavascript, value is the script result
     * encoded as JSON, so a string result arrives quoted.
     */
    override fun onReceiveValue(value: String) {
        MainActivity.onStartupReadyAnswer(
            startedAt,
            activity,
            revealed,
            fastTvStartup,
            shownScript,
            revealLimitMs,
            reveal,
            check,
            checkIntervalMs,
            value
        )
    }
}
