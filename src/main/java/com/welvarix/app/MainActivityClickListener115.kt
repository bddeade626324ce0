package com.welvarix.app

import android.view.View
import android.widget.Button
import android.widget.TextView

/**
 * Holds values captured at setup and forwards each click, plus the clicked view, to
 * MainActivity.handleClick115.
 */
internal class MainActivityClickListener115(
    private val flag: Boolean,
    private val button: Button,
    private val textView: TextView,
    private val activity: MainActivity,
    private val value1: String,
    private val value2: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.handleClick115(flag, button, textView, activity, value1, value2, view)
    }
}
