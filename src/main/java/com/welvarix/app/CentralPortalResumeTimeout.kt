/*
 * Posted by MainActivity.resumeCentralPortal to run CENTRAL_PORTAL_RESUME_LIMIT_MS after a resume
 * starts; it passes that resume's state to MainActivity.onCentralPortalResumeTimeout, which ends
 * the resume with reason timeout only while it is still current and not completed.
 */
package com.welvarix.app

import android.widget.ImageView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * The IntRef and ObjectRef holders outlive one run, so values that onCentralPortalResumeTimeout
 * writes remain visible to later callbacks sharing them.
 */
internal class CentralPortalResumeTimeout(
    private val completed: Ref.BooleanRef,
    private val activity: MainActivity,
    private val guard: ImageView,
    private val resumeStartedAt: Long,
    private val lastStatus: Ref.ObjectRef<JSONObject?>,
    private val pollCount: Ref.IntRef,
    private val retryCount: Ref.IntRef,
    private val onReady: () -> Unit,
    private val generation: Long
) : Runnable {
    override fun run() {
        MainActivity.onCentralPortalResumeTimeout(completed, activity, guard, resumeStartedAt, lastStatus, pollCount, retryCount, onReady, generation)
    }
}
