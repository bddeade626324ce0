package com.welvarix.app

import android.webkit.ValueCallback
import kotlin.jvm.internal.Ref

/**
 * Only flag is shared mutable state. The times, text and flag1 are snapshots taken when this
 * callback was built.
 */
internal class MainActivityValueCallback94(
    private val time1: Long,
    private val activity: MainActivity,
    private val flag: Ref.BooleanRef,
    private val flag1: Boolean,
    private val text: String,
    private val time2: Long,
    private val function: () -> Unit,
    private val function1: () -> Unit,
    private val time3: Long
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        MainActivity.handleReceive94(
            time1,
            activity,
            flag,
            flag1,
            text,
            time2,
            function,
            function1,
            time3,
            value
        )
    }
}
