/*
 * Receives the page's answer to the resume(0) script that MainActivity.resumeCentralPortal
 * evaluates and passes it, with the state of that one resume, to
 * MainActivity.onCentralPortalResumeAnswer. generation and guard let that call drop an answer from
 * a superseded resume; lastStatus, pollCount, retryCount and the start time go on to the poll and
 * to the log line that ends the resume, and onReady runs when it ends.
 */
package com.welvarix.app

import android.webkit.ValueCallback
import android.widget.ImageView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * centralShellVariant is a plain Boolean fixed at construction. completed is a shared Ref that
 * onCentralPortalResumeAnswer and other callbacks can change.
 */
internal class CentralPortalResumeCallback(
    private val completed: Ref.BooleanRef,
    private val centralShellVariant: Boolean,
    private val activity: MainActivity,
    private val generation: Long,
    private val guard: ImageView,
    private val resumeStartedAt: Long,
    private val lastStatus: Ref.ObjectRef<JSONObject?>,
    private val pollCount: Ref.IntRef,
    private val retryCount: Ref.IntRef,
    private val onReady: () -> Unit
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        MainActivity.onCentralPortalResumeAnswer(
            completed,
            centralShellVariant,
            activity,
            generation,
            guard,
            resumeStartedAt,
            lastStatus,
            pollCount,
            retryCount,
            onReady,
            value
        )
    }
}
