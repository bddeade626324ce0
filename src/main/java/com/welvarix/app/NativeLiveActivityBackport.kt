/*
 * Passes a renderer priority and its waived flag on to the passthrough web view's policy.
 */
package com.welvarix.app

internal object NativeLiveActivityBackport {
    fun setRendererPriority(view: NativeTrailerController.PassthroughWebView, priority: Int, waived: Boolean) {
        view.setRendererPriorityPolicy(priority, waived)
    }
}
