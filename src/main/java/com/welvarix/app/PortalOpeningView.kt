/*
 * Shows the app name in white on black, fading between full and 40% opacity while attached, until
 * stop is called.
 */
package com.welvarix.app

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

// The launcher's opening screen: the app's name pulsing on black until the portal shell takes over.
class PortalOpeningView(context: Context) : TextView(context) {
    /**
     * Each leg lasts 700ms and REVERSE bounces it back, so one full dim-and-return takes 1.4s.
     */
    private val pulse = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.4f).apply {
        duration = 700L
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
    }

    init {
        setBackgroundColor(Color.BLACK)
        setTextColor(Color.WHITE)
        textSize = 28f
        gravity = Gravity.CENTER
        setText(R.string.app_name)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pulse.start()
    }

    // Stops the opening's animation.
    fun stop() {
        // cancel leaves the alpha wherever the pulse was when it stopped.
        pulse.cancel()
    }
}
