/*
 * Turns a click in the login dialog into a call to NativeLiveActivity.onLoginClicked. It passes
 * the entry field, the views, central, the dialog and the label that were captured when the
 * listener was built.
 */
package com.welvarix.app

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class NativeLiveActivityLoginClickListener(
    private val entry: EditText,
    private val liteExperience: Boolean,
    private val signedIn: Ref.ObjectRef<NativeLiveActivity.P2pCredentials?>,
    private val labelView: TextView,
    private val statusView: TextView,
    private val activity: NativeLiveActivity,
    private val infoView: TextView,
    private val button: Button,
    private val central: String,
    private val dialog: Dialog,
    private val label: String
) : View.OnClickListener {
    /**
     * Hands the values captured at creation, plus the clicked view, to onLoginClicked. The
     * signedIn holder is shared by reference, so changes made there reach every holder of it.
     */
    override fun onClick(view: View) {
        // Arguments go in constructor order with the clicked view appended last, so this list must
        // follow the parameter order of onLoginClicked.
        NativeLiveActivity.onLoginClicked(entry, liteExperience, signedIn, labelView, statusView, activity, infoView, button, central, dialog, label, view)
    }
}
