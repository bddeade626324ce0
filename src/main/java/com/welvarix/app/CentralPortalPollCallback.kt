package com.welvarix.app

import android.webkit.ValueCallback
import android.widget.ImageView
import kotlin.jvm.internal.Ref

/**
 * poll is handed on uninvoked, so onResumeAnswer chooses whether to poll again. scriptGeneration is
 * shared state.
 */
internal class CentralPortalPollCallback(
    private val completed: Ref.BooleanRef,
    private val scriptGeneration: Ref.LongRef,
    private val activity: MainActivity,
    private val poll: () -> Unit,
    private val generation: Long,
    private val guard: ImageView
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        CentralPortalPoll.onResumeAnswer(completed, scriptGeneration, activity, poll, generation, guard, value)
    }
}
