package com.welvarix.app

import android.webkit.ValueCallback
import android.widget.ImageView
import kotlin.jvm.internal.Ref

/**
 * flag1 is a plain Boolean fixed at construction. flag is a shared Ref that handleReceive52 and
 * other callbacks can change.
 */
internal class MainActivityValueCallback52(
    private val flag: Ref.BooleanRef,
    private val flag1: Boolean,
    private val activity: MainActivity,
    private val time1: Long,
    private val imageView: ImageView,
    private val time2: Long,
    private val holder: Ref.ObjectRef<Any?>,
    private val intRef1: Ref.IntRef,
    private val intRef2: Ref.IntRef,
    private val function: () -> Unit
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        MainActivity.handleReceive52(
            flag,
            flag1,
            activity,
            time1,
            imageView,
            time2,
            holder,
            intRef1,
            intRef2,
            function,
            value
        )
    }
}
