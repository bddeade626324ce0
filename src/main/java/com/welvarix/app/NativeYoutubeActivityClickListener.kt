/*
 * Click listener that captures an activity, URL, video item, holder and dialog when created, then
 * passes them with the clicked view to NativeYoutubeActivity.onVideoClicked.
 */
package com.welvarix.app

import android.app.Dialog
import android.view.View

class NativeYoutubeActivityClickListener(
    private val activity: NativeYoutubeActivity,
    private val url: String,
    private val item: NativeYoutubeActivity.VideoItem,
    private val holder: NativeYoutubeActivity.VideoHolder,
    private val dialog: Dialog,
) : View.OnClickListener {
    override fun onClick(view: View) {
        NativeYoutubeActivity.onVideoClicked(activity, url, item, holder, dialog, view)
    }

}
