/*
 * Repeatedly runs a probe script in the activity's web view and parses its JSON reply. It finishes
 * the resume once the reply is ready, not hidden, not isolated, and carries the expected script
 * generation. The shared Ref holders let every rerun of this same Runnable read and update the
 * completion flag, the poll and retry counts, the last status and the expected generation. A
 * cancelled state triggers a retry script, at most twice, after which polling resumes every 80 ms.
 */
package com.welvarix.app

import android.widget.ImageView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

// Polls the portal probe script until it reports ready, retrying a cancelled resume up to twice.
internal class CentralPortalResumePoll(
    private val completed: Ref.BooleanRef,
    private val pollCount: Ref.IntRef,
    private val activity: MainActivity,
    private val generation: Long,
    private val guardAtResume: ImageView?,
    private val lastStatus: Ref.ObjectRef<JSONObject?>,
    private val scriptGeneration: Ref.LongRef,
    private val retryCount: Ref.IntRef,
    private val resumeStartedAt: Long,
    private val onReady: (() -> Unit)?
) : Runnable {
    override fun run() {
        // This check is repeated inside each callback, so a callback that arrives after the resume
        // was superseded or finished does nothing.
        if (!MainActivity.isCentralPortalResumeCurrent(generation, activity, guardAtResume) || completed.element) return
        pollCount.element += 1
        try {
            activity.web.evaluateJavascript(activity.centralPortalResumeProbeScript()) { raw ->
                if (!MainActivity.isCentralPortalResumeCurrent(generation, activity, guardAtResume) || completed.element) return@evaluateJavascript
                // A null or non-JSON reply gives a null status, and lastStatus keeps the previous
                // good reply.
                val status = try { JSONObject(raw ?: "") } catch (_: Exception) { null }
                if (status != null) lastStatus.element = status
                val statusGeneration = status?.optLong("generation", 0L) ?: 0L
                // Missing flags default to hidden and isolated, which blocks both the ready branch
                // and the retry branch.
                val hidden = status?.optBoolean("hidden", true) ?: true
                val isolated = status?.optBoolean("isolated", true) ?: true
                if (statusGeneration == scriptGeneration.element && status?.optBoolean("ready", false) == true && !hidden && !isolated) {
                    MainActivity.finishCentralPortalResume(completed, activity, guardAtResume, resumeStartedAt, lastStatus, pollCount, retryCount, onReady, generation, "ready")
                    return@evaluateJavascript
                }
                // A cancelled state from this generation or a newer one is retried only while
                // retryCount is 0 or 1, so there are at most two retries.
                if (status?.optString("state") == "cancelled" && !hidden && !isolated && statusGeneration >= scriptGeneration.element && retryCount.element < 2) {
                    retryCount.element += 1
                    try {
                        activity.web.evaluateJavascript(activity.centralPortalResumeRetryScript(statusGeneration)) {
                            if (!MainActivity.isCentralPortalResumeCurrent(generation, activity, guardAtResume) || completed.element) return@evaluateJavascript
                            // The retry result becomes the expected generation only when it parses
                            // to a positive number. Otherwise the old generation is kept.
                            val generationValue = it?.toLongOrNull() ?: 0L
                            if (generationValue > 0L) scriptGeneration.element = generationValue
                            activity.web.postDelayed(this, 80)
                        }
                    } catch (_: Exception) {
                        MainActivity.finishCentralPortalResume(completed, activity, guardAtResume, resumeStartedAt, lastStatus, pollCount, retryCount, onReady, generation)
                    }
                    return@evaluateJavascript
                }
                activity.web.postDelayed(this, 80)
            }
        } catch (_: Exception) {
            // A failure to evaluate the script ends the resume without the "ready" reason.
            MainActivity.finishCentralPortalResume(completed, activity, guardAtResume, resumeStartedAt, lastStatus, pollCount, retryCount, onReady, generation)
        }
    }
}
