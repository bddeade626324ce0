/*
 * Connects a startup retry button to MainActivity.retryStartup.
 */
package com.welvarix.app

import android.view.View
import android.widget.Button
import android.widget.TextView

/**
 * Holds values captured at setup and forwards each click, plus the clicked view, to
 * MainActivity.retryStartup.
 */
internal class StartupRetryClickListener(
    private val touchMobile: Boolean,
    private val button: Button,
    private val status: TextView,
    private val activity: MainActivity,
    private val retryStatus: String,
    private val url: String
) : View.OnClickListener {
    /**
     * Every click repeats the call with the same url and retryStatus, so repeated taps retry with
     * identical arguments.
     */
    override fun onClick(view: View) {
        MainActivity.retryStartup(touchMobile, button, status, activity, retryStatus, url, view)
    }
}
