package com.welvarix.app

import android.content.Context
import android.view.View

class PortalOpeningView(context: Context) : View(context) {
    fun stop() { TODO() }
}
