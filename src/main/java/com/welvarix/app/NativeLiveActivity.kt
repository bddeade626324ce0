package com.welvarix.app

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

class NativeLiveActivity : Activity() {
    class LiveGame(val startsAtMs: Long)

    class P2pCredentials

    companion object {
        @JvmStatic
        fun lambda190Click(
            text: EditText, flag: Boolean, holder: Ref.ObjectRef<Any?>, labelView: TextView, statusView: TextView,
            activity: NativeLiveActivity, infoView: TextView, button: Button, value: String, dialog: Dialog, label: String, view: View,
        ) { TODO() }

        @JvmStatic
        fun lambda231Call(activity: NativeLiveActivity, value: String, credentials: P2pCredentials, firstInt: Int, secondInt: Int, longValue: Long, thirdInt: Int): Any? = TODO()

        @JvmStatic
        fun lambda232Call(activity: NativeLiveActivity, value: String, credentials: P2pCredentials, firstInt: Int, secondInt: Int, longValue: Long, thirdInt: Int): Any? = TODO()
    }
}
