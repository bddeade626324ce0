package com.welvarix.app

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class NativeLiveActivityLambda190(
    private val text: EditText,
    private val flag: Boolean,
    private val holder: Ref.ObjectRef<kotlin.Any?>,
    private val labelView: TextView,
    private val statusView: TextView,
    private val activity: NativeLiveActivity,
    private val infoView: TextView,
    private val button: Button,
    private val value: String,
    private val dialog: Dialog,
    private val label: String
) : View.OnClickListener {
    /**
     * Hands the values captured at creation, plus the clicked view, to lambda190Click. Holder is
     * shared by reference, so changes made there reach every holder of it.
     */
    override fun onClick(view: View) {
        NativeLiveActivity.lambda190Click(text, flag, holder, labelView, statusView, activity, infoView, button, value, dialog, label, view)
    }
}
