package com.welvarix.app

import android.content.Context
import android.webkit.WebView

object NativeTrailerController {
    class PassthroughWebView(context: Context) : WebView(context)
}
