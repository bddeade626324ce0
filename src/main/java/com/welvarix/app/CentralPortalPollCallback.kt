package com.welvarix.app

import android.webkit.ValueCallback
import android.widget.ImageView
import kotlin.jvm.internal.Ref

/**
 * poll is handed on uninvoked, so handleReceive0 chooses whether to poll again. longRef is shared
 * state.
 */
internal class CentralPortalPollCallback(
    private val flag: Ref.BooleanRef,
    private val longRef: Ref.LongRef,
    private val activity: MainActivity,
    private val poll: () -> Unit,
    private val time: Long,
    private val imageView: ImageView
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        CentralPortalPoll.handleReceive0(flag, longRef, activity, poll, time, imageView, value)
    }
}
