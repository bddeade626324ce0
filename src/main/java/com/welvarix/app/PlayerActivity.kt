/*
 * Plays a movie from a list of source URLs with ExoPlayer, showing a loading panel and a picker
 * for switching sources. Each incoming intent runs takeRequest, which bumps the requests counter.
 * takeRequest then uses either the list NativeVodSession holds or, for loadingOnly intents, a
 * lookup through OfficialApiClient on a background thread. Found sources travel in posted
 * PlayerActivityRunnable objects that carry a LookupToken and the counter. runSequence drops any
 * request whose generation is no longer current, so work started for an older intent plays
 * nothing.
 */
package com.welvarix.app

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.welvarix.cinemacentral.api.OfficialApiClient
import com.welvarix.cinemacentral.model.ContentIdentity
import com.welvarix.cinemacentral.model.SourceOption
import java.util.concurrent.atomic.AtomicInteger

class PlayerActivity : Activity() {
    /**
     * Built on the first play and reused for every later source; it is released and nulled in
     * onDestroy.
     */
    internal var player: ExoPlayer? = null

    // Generation of the newest intent; a LookupToken of an older one is stale.
    internal val requests = AtomicInteger()
    /**
     * Main-thread handler through which results from the lookup thread reach the UI.
     */
    private val main = Handler(Looper.getMainLooper())
    private var movieTitle = ""
    // Sources see the portal the playback comes from (tq_vod_app_origin).
    private val http = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
    /**
     * The list the picker shows; it is replaced only when play receives a non-null list.
     */
    private var sources: List<SourceOption> = emptyList()
    private lateinit var video: SurfaceView
    private lateinit var loading: View
    private lateinit var loadingTitle: TextView
    private lateinit var loadingStatus: TextView
    private lateinit var loadingPercent: TextView
    private lateinit var loadingTrack: LinearLayout
    private lateinit var loadingFill: View
    private lateinit var otherSource: Button
    private lateinit var picker: View
    private lateinit var pickerTitle: TextView
    private lateinit var pickerList: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        video = requireViewById(R.id.playerVideo)
        loading = requireViewById(R.id.playerLoading)
        loadingTitle = requireViewById(R.id.playerLoadingTitle)
        loadingStatus = requireViewById(R.id.playerLoadingStatus)
        loadingPercent = requireViewById(R.id.playerLoadingPercent)
        loadingTrack = requireViewById(R.id.playerLoadingTrack)
        loadingFill = requireViewById(R.id.playerLoadingFill)
        otherSource = requireViewById(R.id.playerOtherSource)
        picker = requireViewById(R.id.playerSourcePicker)
        pickerTitle = requireViewById(R.id.playerSourcePickerTitle)
        pickerList = requireViewById(R.id.playerSourcePickerList)
        otherSource.setOnClickListener {
            // The button toggles the picker, so a second tap hides it without choosing.
            if (picker.visibility == View.VISIBLE) picker.visibility = View.GONE else showPicker()
        }
        // The first intent goes through the same path as later ones delivered to onNewIntent.
        takeRequest(intent)
    }

    // LaunchMovieLoadingAction and PlayMovieSourcesLaunchAction reuse this instance (SINGLE_TOP).
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the request now being handled.
        setIntent(intent)
        takeRequest(intent)
    }

    private fun takeRequest(intent: Intent) {
        val title = intent.getStringExtra("title").orEmpty()
        // Incrementing first makes any lookup or post still pending for the previous intent stale
        // at once.
        val token = VodPlaybackIdentity.LookupToken(requests.incrementAndGet())
        movieTitle = title
        NativeVodSession.active = true
        picker.visibility = View.GONE
        showLoading(title, "Buscando fontes…", 10)
        // The headers are set on the shared factory and apply to every later request. An intent
        // without this extra leaves the previous headers in place.
        intent.getStringExtra("tq_vod_app_origin")?.let {
            http.setDefaultRequestProperties(mapOf("Origin" to it, "Referer" to "$it/"))
        }
        // loadingOnly intents carry only identity hints and need a fresh lookup. Other intents
        // point at a list already offered to NativeVodSession.
        if (intent.getBooleanExtra("loadingOnly", false)) {
            val identity = ContentIdentity()
            identity.title = title
            intent.getIntArrayExtra("tq_vod_source_ids")?.forEach { identity.catalogIndexes.add(it) }
            intent.getStringArrayListExtra("tq_vod_source_aliases")?.let { identity.aliases.addAll(it) }
            identity.year = intent.getStringExtra("tq_vod_source_year").orEmpty()
            identity.tmdbId = intent.getStringExtra("tq_vod_source_tmdb_id").orEmpty()
            // The central's lookup is network I/O, so it runs off the main thread.
            Thread {
                try {
                    // offer does no UI work itself and only posts to main, so it can be called
                    // from this thread.
                    offer(OfficialApiClient().resolveMovieSources(identity, ""), title, token)
                } catch (error: Exception) {
                    main.post {
                        // The error is shown only if no newer intent has arrived in the meantime.
                        if (current(token)) end("error_lookup", "Falha ao buscar as fontes: ${error.message}")
                    }
                }
            }.start()
        } else {
            // A missing session extra reads as -1, which no generation from offerSources matches,
            // so the request ends as no_sources.
            offer(NativeVodSession.sourceSnapshot(intent.getLongExtra("tq_vod_source_session", -1L), title), title, token)
        }
    }

    // Posts the request that plays the first source, or ends the session when there is none.
    private fun offer(found: List<SourceOption>?, title: String, token: VodPlaybackIdentity.LookupToken) {
        // A null list and an empty list both take the no_sources branch.
        val first = found?.firstOrNull()
        if (first != null) {
            // Index 0 and the whole list go with the request, so play can store the list for the
            // picker.
            main.post(PlayerActivityRunnable(this, first.url, 0, first.label, found, title, null, token, requests))
        } else {
            main.post { if (current(token)) end("no_sources", "Nenhuma fonte disponível para este título.") }
        }
    }

    /**
     * True only while no newer intent and no onDestroy has bumped the counter since the token was
     * made.
     */
    private fun current(token: VodPlaybackIdentity.LookupToken) = token.generation == requests.get()

    private fun play(url: String, index: Int, sourceName: String?, offered: List<*>?, title: String?, subtitle: String?) {
        // filterIsInstance drops anything that is not a SourceOption, and a null list keeps the
        // current one.
        if (offered != null) sources = offered.filterIsInstance<SourceOption>()
        picker.visibility = View.GONE
        otherSource.visibility = View.VISIBLE
        // Example: a null sourceName with index 2 gives "Abrindo fonte 3…" at 60%.
        showLoading(title ?: movieTitle, subtitle ?: "Abrindo ${sourceName ?: "fonte ${index + 1}"}…", 60)
        // setMediaItem below then replaces whatever the reused player was playing.
        val exo = player ?: ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(this, http))).build().also {
            it.setVideoSurfaceView(video)
            it.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Only STATE_READY hides the panel, so it stays up until playback can start.
                    if (playbackState == Player.STATE_READY) loading.visibility = View.GONE
                }
            })
            player = it
        }
        exo.setMediaItem(MediaItem.fromUri(url))
        exo.prepare()
        exo.playWhenReady = true
    }

    private fun showLoading(title: String, status: String, percent: Int) {
        loading.visibility = View.VISIBLE
        loadingTitle.text = title
        loadingStatus.text = status
        loadingPercent.text = "$percent%"
        // The track's weightSum is 100, so the fill's weight is the percentage.
        (loadingFill.layoutParams as LinearLayout.LayoutParams).weight = percent.toFloat()
        // Changing the weight field alone does not trigger a new layout, so the track asks for
        // one.
        loadingTrack.requestLayout()
    }

    /**
     * Keeps the loading panel up as the place for the message; the title shown stays as it was.
     */
    private fun end(reason: String, message: String) {
        NativeVodSession.finish(reason)
        player?.stop()
        otherSource.visibility = View.GONE
        loading.visibility = View.VISIBLE
        loadingStatus.text = message
    }

    private fun showPicker() {
        // This is 8dp in pixels, so at density 2.0 it is 16.
        val margin = (8 * resources.displayMetrics.density).toInt()
        pickerTitle.text = "Fontes de $movieTitle"
        pickerList.removeAllViews()
        sources.forEachIndexed { index, source ->
            val choice = Button(this)
            // A blank label falls back to a 1-based name, so index 0 shows "Fonte 1".
            choice.text = source.label.ifBlank { "Fonte ${index + 1}" }
            choice.isAllCaps = false
            choice.setTextColor(Color.WHITE)
            choice.setBackgroundResource(R.drawable.player_source_choice_button)
            choice.setOnClickListener {
                // The token takes the generation current at tap time, so a new intent arriving
                // before the post runs cancels this choice.
                val token = VodPlaybackIdentity.LookupToken(requests.get())
                main.post(PlayerActivityRunnable(this, source.url, index, source.label, sources, movieTitle, null, token, requests))
            }
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.topMargin = margin
            pickerList.addView(choice, params)
        }
        picker.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Requests still on their way become stale; leaving the player ends its session.
        requests.incrementAndGet()
        // isFinishing separates leaving from a configuration restart. The active check keeps an
        // earlier reason such as no_sources from being overwritten by closed.
        if (isFinishing && NativeVodSession.active) NativeVodSession.finish("closed")
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun runSequence(
            activity: PlayerActivity, url: String?, index: Int?, sourceName: String?, sources: List<*>?,
            title: String?, subtitle: String?, token: VodPlaybackIdentity.LookupToken?, sessionToken: AtomicInteger?,
        ) {
            // A request made for an older intent plays nothing.
            if (token != null && sessionToken != null && token.generation != sessionToken.get()) return
            // A null or blank url returns before any UI change, leaving the screen as it was.
            if (url.isNullOrBlank()) return
            activity.play(url, index ?: 0, sourceName, sources, title, subtitle)
        }
    }
}
