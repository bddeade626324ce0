/*
 * Groups PassthroughWebView, a WebView meant to lie over other views without catching their
 * touches.
 */
package com.welvarix.app

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.webkit.WebView

object NativeTrailerController {
    // A transparent web layer that takes no touches, so they reach the views under it.
    class PassthroughWebView(context: Context) : WebView(context) {
        init {
            setBackgroundColor(Color.TRANSPARENT)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean = false
    }
}
