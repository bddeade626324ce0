/*
 * Shows a dialog listing the videos from the "videos" extra, and on a tap sends the chosen one to
 * a TV or opens its url. onCreate builds one VideoItem and one VideoHolder per JSON entry and
 * attaches a NativeYoutubeActivityClickListener that carries both plus the dialog. onVideoClicked
 * takes the same values, closes the dialog and picks where the video goes.
 */
package com.welvarix.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.json.JSONArray

/** YouTube hub: the videos of the "videos" extra (a JSON array from the page) listed in a Dialog. */
class NativeYoutubeActivity : Activity() {
    class VideoItem(val videoId: String, val title: String, val channel: String, val url: String)

    /** The views of one row. */
    class VideoHolder(val row: LinearLayout, val title: TextView, val channel: TextView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * A missing extra becomes an empty array, so the dialog opens with no rows. Malformed JSON
         * throws here.
         */
        val videos = JSONArray(intent.getStringExtra("videos") ?: "[]")
        val dialog = Dialog(this)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for (i in 0 until videos.length()) {
            val video = videos.getJSONObject(i)
            // optString yields an empty string for an absent key, so a partial entry still gets a
            // row.
            val item = VideoItem(
                video.optString("videoId"),
                video.optString("title"),
                video.optString("channel"),
                video.optString("url"),
            )
            val holder = VideoHolder(LinearLayout(this), TextView(this), TextView(this))
            holder.row.orientation = LinearLayout.VERTICAL
            // Padding is in raw pixels rather than dp, so rows look tighter on denser screens.
            holder.row.setPadding(32, 24, 32, 24)
            holder.title.text = item.title
            holder.title.textSize = 16f
            holder.channel.text = item.channel
            holder.row.addView(holder.title)
            holder.row.addView(holder.channel)
            holder.row.setOnClickListener(NativeYoutubeActivityClickListener(this, item.url, item, holder, dialog))
            list.addView(holder.row)
        }
        /**
         * The ScrollView lets a long list scroll inside the dialog.
         */
        dialog.setContentView(ScrollView(this).apply { addView(list) })
        dialog.show()
    }

    companion object {
        @JvmStatic
        fun onVideoClicked(activity: NativeYoutubeActivity, url: String, item: VideoItem, holder: VideoHolder, dialog: Dialog, view: View) {
            dialog.dismiss()
            // Order matters: a TV already playing YouTube is checked before a plain connection, so
            // the video is queued rather than opened anew.
            when {
                // A TV already playing YouTube takes the video into its queue.
                TqCastBridge.isYoutubePlaying(activity) ->
                    TqCastBridge.queueYoutube(activity, item.videoId, item.title, item.channel)
                // TqCastBridge toasts a refused video id and, once the TV plays it, that it plays.
                TqCastBridge.isConnected(activity) ->
                    TqCastBridge.openAndCastYoutube(activity, item.videoId, item.title, item.channel, "auto", 0L) {}
                else -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }
}
