package com.welvarix.app

import android.content.Context
import android.view.View

class PortalOpeningView(context: Context) : View(context) {
    // Stops the opening's animation.
    fun stop() {
        clearAnimation()
    }
}
