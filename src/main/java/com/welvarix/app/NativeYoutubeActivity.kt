package com.welvarix.app

import android.app.Activity
import android.app.Dialog
import android.view.View

class NativeYoutubeActivity : Activity() {
    class VideoItem

    class VideoHolder

    companion object {
        @JvmStatic
        fun onVideoClicked(activity: NativeYoutubeActivity, url: String, item: VideoItem, holder: VideoHolder, dialog: Dialog, view: View) { TODO() }
    }
}
