/*
 * Starts and controls TV playback over two paths: Google Cast sessions for single streams and
 * YouTube videos, and a direct RemotePlaybackClient route for trailer queues. Each public entry
 * point either reuses a connected device or shows a device chooser, and the chooser's callback
 * then waits for a session or route before loading. Shared mutable state holds the chooser, the
 * direct client, the YouTube playback flag and two generation counters. Each cast, stop or
 * disconnect bumps requestGeneration so older waits and callbacks drop out. Main-thread posting
 * through the main handler carries the retries, the timeouts and every toast.
 */
package com.welvarix.app

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import android.widget.Toast
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaItemStatus
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import androidx.mediarouter.media.MediaSessionStatus
import androidx.mediarouter.media.RemotePlaybackClient
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import org.json.JSONArray
import org.json.JSONObject

/**
 * A process-wide singleton, so the generation counters, the chooser reference and the direct
 * trailer client are shared by every activity that calls it.
 */
object TqCastBridge {
  private const val TAG = "TQCast"
  /**
   * Every YouTube message uses this one custom namespace, both the load, enqueue, quality and stop
   * commands sent to the receiver and the status messages read back from it.
   */
  private const val YOUTUBE_NAMESPACE = "urn:x-cast:com.welvarix.youtube"

  // Bumped by every cast request, stop or disconnect; pending session waits
  // compare against it and give up once it has moved on.
  private var requestGeneration = 0L
  // Weak reference to the visible device chooser.
  internal var activeChooser: WeakReference<TqCastDeviceDialog>? = null

  // True while the receiver reports YouTube playback (or a queued next item).
  @Volatile private var youtubePlaybackActive = false

  /**
   * Gates every YouTube feature: returns true only when the embedded value, once trimmed, is
   * exactly eight ASCII letters or digits.
   */
  @JvmStatic
  fun youtubeAvailable(): Boolean {
    val raw = """XXXXXXXX""".trim()
    return Regex("""^[A-Za-z0-9]{8}$""").matches(raw)
  }

  /**
   * Any exception from CastContext, such as Cast being unavailable on the device, is turned into
   * false instead of being thrown.
   */
  @JvmStatic
  fun isConnected(activity: Activity): Boolean = runCatching {
    CastContext.getSharedInstance(activity).sessionManager.currentCastSession
      ?.isConnected == true
  }.getOrDefault(false)

  /**
   * The flag is only updated by receiver status messages, so it can still be true after the
   * session drops; checking the live connection as well keeps a stale flag from reporting
   * playback.
   */
  @JvmStatic
  fun isYoutubePlaying(activity: Activity): Boolean =
    youtubePlaybackActive && isConnected(activity)

  /** Adds a video to the receiver's YouTube queue on an already connected TV. */
  @JvmStatic
  fun queueYoutube(activity: Activity, videoId: String, title: String, channel: String): Boolean {
    // Does nothing unless the YouTube gate passes, the id matches the 11-character YouTube form
    // and a Cast session is already connected; this path never opens the chooser.
    if (!youtubeAvailable()) return false
    // Accepts exactly 11 characters drawn from letters, digits, underscore and hyphen, for example
    // "dQw4w9WgXcQ"; a 10- or 12-character id returns false.
    if (!Regex("""^[A-Za-z0-9_-]{11}$""").matches(videoId)) return false
    val session = runCatching {
      CastContext.getSharedInstance(activity).sessionManager.currentCastSession
    }.getOrNull() ?: return false
    if (!session.isConnected) return false

    val payload = JSONObject()
      .put("type", "youtube.enqueue")
      .put("videoId", videoId)
      .put("title", title.ifBlank { "YouTube" })
      .put("channel", channel.ifBlank { "Tela Quente" })
      .toString()
    // True only means the message was handed to the session; whether the receiver accepted it
    // arrives later in the callback, which just logs.
    return try {
      session.sendMessage(YOUTUBE_NAMESPACE, payload)
        .setResultCallback(
          object : ResultCallback<Status> {
            override fun onResult(result: Status) {
              if (result.isSuccess) {
                Log.i(TAG, "YouTube item added to receiver queue: $videoId")
              } else {
                Log.w(TAG, "YouTube queue rejected: ${result.statusCode} ${result.statusMessage}")
              }
            }
          },
        )
      true
    } catch (t: Throwable) {
      Log.w(TAG, "Unable to add YouTube item to queue", t)
      false
    }
  }

  /**
   * Only sends a quality change while a YouTube video is marked as playing on a connected session,
   * and the value is normalized first, so unknown input becomes "auto".
   */
  @JvmStatic
  fun setYoutubeQuality(activity: Activity, quality: String): Boolean {
    if (!youtubeAvailable()) return false
    val session = runCatching {
      CastContext.getSharedInstance(activity).sessionManager.currentCastSession
    }.getOrNull() ?: return false
    if (!session.isConnected || !youtubePlaybackActive) return false
    val requested = normalizeYoutubeQuality(quality)
    val payload = JSONObject()
      .put("type", "youtube.quality")
      .put("quality", requested)
      .toString()
    return try {
      // The result callback may arrive off the UI thread, so both toasts are posted through
      // runOnUiThread.
      session.sendMessage(YOUTUBE_NAMESPACE, payload).setResultCallback { result ->
        activity.runOnUiThread {
          if (result.isSuccess) {
            // Maps the normalized value to a label: both "highres" and "hd2160" show 4K, and
            // "auto" falls through to the else branch.
            val label = when (requested) {
              "highres" -> "4K"
              "hd2160" -> "4K"
              "hd1440" -> "1440p"
              "hd1080" -> "1080p"
              else -> "automática"
            }
            Toast.makeText(activity, "Qualidade $label solicitada na TV", Toast.LENGTH_SHORT).show()
          } else {
            Toast.makeText(activity, "A TV não recebeu a troca de qualidade", Toast.LENGTH_SHORT).show()
          }
        }
      }
      true
    } catch (t: Throwable) {
      Log.w(TAG, "Unable to send YouTube quality", t)
      false
    }
  }

  /** Ends the current Cast session and any direct trailer session. */
  @JvmStatic
  fun disconnect(activity: Activity): Boolean {
    // Order matters: bump the generation first so any session wait still polling stops, and drop
    // the chooser and the direct trailer client before the Cast session itself is ended.
    return try {
      requestGeneration += 1
      activeChooser?.get()?.dismiss()
      activeChooser = null
      // Clears trailerQueueClient as well, so the next trailer queue has to pick a route again in
      // the chooser.
      endDirectTrailerSession()
      val manager = CastContext.getSharedInstance(activity).sessionManager
      youtubePlaybackActive = false
      // clearQueue=true tells the receiver to discard queued YouTube items too, unlike stopMedia,
      // which keeps them.
      sendYoutubeStop(manager.currentCastSession, clearQueue = true)
      // Stop the receiver's media before ending the session.
      runCatching { manager.currentCastSession?.remoteMediaClient?.stop() }
      // Passing true ends the session with casting stopped on the receiver, not just this sender
      // leaving it.
      manager.endCurrentSession(true)
      Log.i(TAG, "Cast session disconnected after channel change")
      true
    } catch (t: Throwable) {
      Log.w(TAG, "Unable to disconnect Cast session", t)
      false
    }
  }

  /** Stop trailer playback without forgetting the selected receiver TV. */
  @JvmStatic
  fun stopMedia(activity: Activity): Boolean {
    // Unlike disconnect, this keeps both the Cast session and the direct trailer client, so the
    // next request goes straight to the same TV without the chooser.
    return try {
      requestGeneration += 1
      activeChooser?.get()?.dismiss()
      activeChooser = null
      // Sends only a stop to the direct route; trailerQueueClient stays set and
      // openAndCastMediaQueue can reuse it.
      stopDirectTrailerSession()
      val manager = CastContext.getSharedInstance(activity).sessionManager
      val session = manager.currentCastSession
      youtubePlaybackActive = false
      sendYoutubeStop(session, clearQueue = false)
      runCatching { session?.remoteMediaClient?.stop() }
      Log.i(TAG, "Cast media stopped; selected TV preserved")
      // Reports whether a Cast session is still connected, so the result is false when only a
      // direct trailer route was in use.
      session?.isConnected == true
    } catch (t: Throwable) {
      Log.w(TAG, "Unable to stop Cast media", t)
      false
    }
  }

  /**
   * Casts one http or https stream. Returns false for other schemes or when Cast is unavailable,
   * true when a load was sent or the chooser was shown.
   */
  @JvmStatic
  fun openAndCast(
    activity: Activity,
    url: String,
    title: String,
    subtitle: String,
    live: Boolean,
    positionMs: Long,
    onStarted: Runnable,
  ): Boolean {
    Log.i(TAG, "Cast requested: live=${live} title=${title}")
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
    val scheme = uri.scheme?.lowercase()
    if (scheme !in setOf("http", "https")) {
      Toast.makeText(activity, "Esta fonte não pode ser enviada ao Chromecast", Toast.LENGTH_LONG).show()
      return false
    }

    val castContext = try {
      CastContext.getSharedInstance(activity)
    } catch (t: Throwable) {
      Log.w(TAG, "CastContext unavailable", t)
      Toast.makeText(activity, "Google Cast não está disponível neste aparelho", Toast.LENGTH_LONG).show()
      return false
    }

    // Holds only a weak reference to the activity, so a pending wait does not keep a closed screen
    // alive; negative positions become 0 and a blank title gets the app name.
    val pending = PendingCast(
      activity = WeakReference(activity),
      url = url,
      title = title.ifBlank { "Tela Quente" },
      subtitle = subtitle,
      live = live,
      positionMs = positionMs.coerceAtLeast(0L),
      onStarted = onStarted,
    )
    // The captured generation lets waitForSession detect that a newer cast, stop or disconnect has
    // happened since.
    requestGeneration += 1
    val generation = requestGeneration

    val sessionManager = castContext.sessionManager
    val currentSession = sessionManager.currentCastSession
    // With a TV already connected, the media is loaded at once; the chooser, if one is open, is
    // dismissed and no wait loop starts.
    if (currentSession?.isConnected == true) {
      // Reuse the connected TV instead of showing the chooser.
      activeChooser?.get()?.dismiss()
      Log.i(TAG, "Reusing connected TV without chooser")
      return loadIfConnected(castContext, pending)
    }

    return try {
      val selector = castContext.mergedSelector
        ?: throw IllegalStateException("Google Cast ainda não inicializou a descoberta")
      activeChooser?.get()?.dismiss()

      // The chooser only reports that a device was picked; the session connects asynchronously, so
      // the callback starts polling from attempt 0.
      val chooser = TqCastDeviceDialog(activity, selector) {
        waitForSession(castContext, pending, generation, attempt = 0)
      }
      activeChooser = WeakReference(chooser)
      chooser.show()

      Log.i(TAG, "Tela Quente route chooser shown")
      true
    } catch (t: Throwable) {
      Log.e(TAG, "Route chooser failed", t)
      Toast.makeText(activity, "Não foi possível abrir a lista de TVs", Toast.LENGTH_LONG).show()
      false
    }
  }

  // Direct RemotePlaybackClient session used for trailer queues.
  internal var trailerQueueClient: RemotePlaybackClient? = null
  internal var trailerQueueRouteId = ""

  /**
   * Plays a list of trailers over a direct remote-playback route instead of a Cast session;
   * onFailed runs if the route refuses the first trailer.
   */
  @JvmStatic
  fun openAndCastMediaQueue(
    activity: Activity,
    payload: String,
    onStarted: Runnable,
    onFailed: Runnable,
  ): Boolean {
    // An unparseable payload and one with no usable http(s) items both give an empty list and end
    // here with a toast.
    val items = parseMediaQueue(payload)
    if (items.isEmpty()) {
      Toast.makeText(activity, "Esta fila não possui trailers compatíveis", Toast.LENGTH_LONG).show()
      return false
    }
    val pending = PendingMediaQueue(WeakReference(activity), items, onStarted, onFailed)

    // A client kept by an earlier queue or by stopMedia is reused; the device name passed on is
    // just "TV" because the route name is not stored.
    val active = trailerQueueClient
    if (active?.isRemotePlaybackSupported == true) {
      // Reuse the already selected direct route.
      activeChooser?.get()?.dismiss()
      Log.i(TAG, "Reusing direct media route $trailerQueueRouteId for trailer queue")
      loadRemoteMediaQueue(active, pending, "TV")
      return true
    }

    return try {
      val selector = MediaRouteSelector.Builder()
        .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build()
      activeChooser?.get()?.dismiss()
      // Filters for routes with the remote-playback category; on selection the route, not a
      // session, is passed to openRemoteMediaQueue.
      val chooser = TqCastDeviceDialog(activity, selector, false) { route ->
        openRemoteMediaQueue(route, pending)
      }
      activeChooser = WeakReference(chooser)
      chooser.show()
      Log.i(TAG, "Direct trailer queue chooser shown")
      true
    } catch (t: Throwable) {
      Log.e(TAG, "Trailer queue chooser failed", t)
      Toast.makeText(activity, "Não foi possível abrir a lista de TVs", Toast.LENGTH_LONG).show()
      false
    }
  }

  /**
   * Loads a YouTube video through the app's receiver over the custom namespace, first passing the
   * same availability and id checks as queueYoutube, each failure ending with a toast.
   */
  @JvmStatic
  fun openAndCastYoutube(
    activity: Activity,
    videoId: String,
    title: String,
    channel: String,
    quality: String,
    positionMs: Long,
    onStarted: Runnable,
  ): Boolean {
    if (!youtubeAvailable()) {
      Toast.makeText(activity, "Receptor Tela Quente ainda não habilitado neste teste", Toast.LENGTH_LONG).show()
      return false
    }
    if (!Regex("""^[A-Za-z0-9_-]{11}$""").matches(videoId)) {
      Toast.makeText(activity, "Este vídeo não pode ser enviado para a TV", Toast.LENGTH_LONG).show()
      return false
    }
    val castContext = try {
      CastContext.getSharedInstance(activity)
    } catch (t: Throwable) {
      Log.w(TAG, "CastContext unavailable for YouTube", t)
      Toast.makeText(activity, "Google Cast não está disponível neste aparelho", Toast.LENGTH_LONG).show()
      return false
    }
    val pending = PendingYoutubeCast(
      activity = WeakReference(activity),
      videoId = videoId,
      title = title.ifBlank { "YouTube" },
      channel = channel.ifBlank { "Tela Quente" },
      quality = normalizeYoutubeQuality(quality),
      positionMs = positionMs.coerceAtLeast(0L),
      onStarted = onStarted,
    )
    requestGeneration += 1
    // Marks this load as the one awaiting receiver confirmation; status toasts, the 18-second
    // timeout and the load-failure toast fire only while this value is still current.
    pendingYoutubeGeneration = requestGeneration
    val generation = requestGeneration
    val currentSession = castContext.sessionManager.currentCastSession
    if (currentSession?.isConnected == true) {
      activeChooser?.get()?.dismiss()
      Log.i(TAG, "Reusing connected TV for YouTube")
      // Unlike openAndCast, the generation is passed on so that callbacks registered for this load
      // ignore status once a newer load replaces it.
      return loadYoutubeIfConnected(castContext, pending, generation)
    }
    return try {
      val selector = castContext.mergedSelector
        ?: throw IllegalStateException("Google Cast ainda não inicializou a descoberta")
      activeChooser?.get()?.dismiss()
      val chooser = TqCastDeviceDialog(activity, selector) {
        waitForYoutubeSession(castContext, pending, generation, attempt = 0)
      }
      activeChooser = WeakReference(chooser)
      chooser.show()
      Log.i(TAG, "Tela Quente YouTube route chooser shown")
      true
    } catch (t: Throwable) {
      Log.e(TAG, "YouTube route chooser failed", t)
      Toast.makeText(activity, "Não foi possível abrir a lista de TVs", Toast.LENGTH_LONG).show()
      false
    }
  }

  /**
   * Carries one queue request through chooser, play and enqueue; items is non-empty when built by
   * openAndCastMediaQueue.
   */
  internal data class PendingMediaQueue(
    val activity: WeakReference<Activity>,
    val items: List<QueueMedia>,
    val onStarted: Runnable,
    val onFailed: Runnable,
  )

  /** First trailer loads the route; the remainder are queued only after it begins. */
  private fun openRemoteMediaQueue(route: MediaRouter.RouteInfo, pending: PendingMediaQueue) {
    /**
     * Nothing happens, not even onFailed, when the activity has already been collected.
     */
    val activity = pending.activity.get() ?: return
    val client = try {
      RemotePlaybackClient(activity.applicationContext, route)
    } catch (t: Throwable) {
      Log.e(TAG, "Unable to create direct media client", t)
      failRemoteMediaQueue(pending, "Esta TV não aceitou a conexão direta")
      return
    }
    if (!client.isRemotePlaybackSupported) {
      client.release()
      failRemoteMediaQueue(pending, "Esta TV não oferece reprodução direta")
      return
    }
    /**
     * The previous direct client is released before being replaced; callbacks still bound to it
     * then fail their identity check against trailerQueueClient and return.
     */
    trailerQueueClient?.release()
    trailerQueueClient = client
    trailerQueueRouteId = route.id
    Log.i(TAG, "Direct media route selected: ${route.name}; queue=${client.isQueuingSupported}")
    // MediaRouter passes RemotePlaybackClient's requests only to the selected route, and the
    // chooser leaves this route unselected.
    route.select()
    loadRemoteMediaQueue(client, pending, route.name)
  }

  /**
   * Plays only the first item from position 0; the rest are queued by the result callback once the
   * route accepts it.
   */
  private fun loadRemoteMediaQueue(client: RemotePlaybackClient, pending: PendingMediaQueue, deviceName: String) {
    val activity = pending.activity.get() ?: return
    val first = pending.items.firstOrNull() ?: return
    val metadata = mediaQueueMetadata(first)
    val callback = TqCastBridgeLoadRemoteMediaQueueCallback(activity, first, client, pending, deviceName)
    Log.i(TAG, "Sending direct trailer ${first.title}")
    try {
      // The result arrives in RemoteMediaQueueCallback, which starts the enqueue chain at index 1.
      client.play(Uri.parse(first.url), contentType(first.url), metadata, 0L, null, callback)
    } catch (t: Throwable) {
      Log.e(TAG, "Direct media play failed", t)
      // Shared state is cleared only if this client is still the current one, so a newer client
      // chosen meanwhile is left in place.
      if (trailerQueueClient === client) {
        trailerQueueClient = null
        trailerQueueRouteId = ""
      }
      client.release()
      failRemoteMediaQueue(pending, "A TV não conseguiu receber este trailer")
    }
  }

  /**
   * Handles the result of the first trailer's play request and triggers either the enqueue chain
   * or the failure path.
   */
  private class RemoteMediaQueueCallback(
    private val activity: Activity,
    private val first: QueueMedia,
    private val client: RemotePlaybackClient,
    private val pending: PendingMediaQueue,
    private val deviceName: String,
  ) : RemotePlaybackClient.ItemActionCallback() {
    /**
     * Ensures only one outcome per request, so onStarted or onFailed never run twice.
     */
    private var applied = false

    override fun onResult(
      data: Bundle,
      sessionId: String,
      sessionStatus: MediaSessionStatus?,
      itemId: String,
      itemStatus: MediaItemStatus,
    ) {
      // Results from a client that was since replaced or ended are ignored.
      if (applied || trailerQueueClient !== client) return
      applied = true
      activity.runOnUiThread {
        activeChooser?.get()?.showConnected(deviceName)
        pending.onStarted.run()
        Toast.makeText(activity, "Fila Tela Quente enviada para $deviceName", Toast.LENGTH_SHORT).show()
      }
      // Queue the remaining trailers after the first one is accepted.
      enqueueRemoteMedia(client, pending, 1)
    }

    /**
     * A refused first trailer fails the whole queue; no further items are enqueued.
     */
    override fun onError(error: String?, code: Int, data: Bundle?) {
      if (applied || trailerQueueClient !== client) return
      applied = true
      Log.w(TAG, "Direct media failed: ${first.title} ($code) $error")
      failRemoteMediaQueue(pending, "A Google TV recusou o trailer")
    }
  }

  /** Enqueues the next item once the previous enqueue request completes. */
  private class EnqueueCallback(
    private val client: RemotePlaybackClient,
    private val pending: PendingMediaQueue,
    private val index: Int,
  ) : RemotePlaybackClient.ItemActionCallback() {
    /**
     * Chains one enqueue after another: with three items, play sends item 0, then enqueue 1, then
     * enqueue 2, and index 3 reaches the size and logs that the queue is ready.
     */
    override fun onResult(
      data: Bundle,
      sessionId: String,
      sessionStatus: MediaSessionStatus?,
      itemId: String,
      itemStatus: MediaItemStatus,
    ) {
      enqueueRemoteMedia(client, pending, index + 1)
    }

    /**
     * A failed item is logged and skipped, and the chain moves on to the next index.
     */
    override fun onError(error: String?, code: Int, data: Bundle?) {
      Log.w(TAG, "Trailer ${index + 1} queue error: $code $error")
      enqueueRemoteMedia(client, pending, index + 1)
    }
  }

  /**
   * Only logs a successful stop; errors are not handled here.
   */
  private class StopSessionCallback : RemotePlaybackClient.SessionActionCallback() {
    override fun onResult(data: Bundle, sessionId: String, sessionStatus: MediaSessionStatus?) {
      Log.i(TAG, "Direct trailer stopped")
    }
  }

  /**
   * Releases the client on either result or error, so it is freed whether or not the receiver
   * confirms the end.
   */
  private class EndSessionCallback(
    private val client: RemotePlaybackClient,
  ) : RemotePlaybackClient.SessionActionCallback() {
    override fun onResult(data: Bundle, sessionId: String, sessionStatus: MediaSessionStatus?) {
      // Release waits until the receiver answers the end-session request.
      client.release()
      Log.i(TAG, "Direct trailer session ended")
    }

    override fun onError(error: String?, code: Int, data: Bundle?) {
      client.release()
    }
  }

  /**
   * Stops when the index passes the end or when this client is no longer the current one, for
   * example after disconnect or after a new route is chosen.
   */
  internal fun enqueueRemoteMedia(client: RemotePlaybackClient, pending: PendingMediaQueue, index: Int) {
    if (index >= pending.items.size || trailerQueueClient !== client) {
      Log.i(TAG, "Direct trailer queue ready with ${pending.items.size} items")
      return
    }
    val item = pending.items[index]
    // If enqueue throws, no callback is registered, so the chain ends at this item and later items
    // are not queued.
    try {
      client.enqueue(
        Uri.parse(item.url),
        contentType(item.url),
        mediaQueueMetadata(item),
        0L,
        null,
        TqCastBridgeEnqueueRemoteMediaCallback(client, pending, index),
      )
    } catch (t: Throwable) {
      Log.w(TAG, "Unable to enqueue trailer $index", t)
    }
  }

  /**
   * Built only by parseMediaQueue: url is http or https and unique in the list, and title and
   * subtitle are capped at 160 characters.
   */
  internal data class QueueMedia(
    val url: String,
    val title: String,
    val subtitle: String,
    val poster: String,
  )

  /**
   * Builds the metadata bundle sent with play and enqueue, using MediaMetadataCompat keys.
   */
  private fun mediaQueueMetadata(item: QueueMedia): Bundle = Bundle().apply {
    putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, item.title)
    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.subtitle)
    /**
     * Poster URLs are used only with an http or https prefix, matched case-insensitively; any
     * other poster value is left out.
     */
    if (item.poster.startsWith("http://", true) || item.poster.startsWith("https://", true)) {
      putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, item.poster)
      putString(MediaMetadataCompat.METADATA_KEY_ART_URI, item.poster)
    }
  }

  /**
   * Posts to the UI thread because it is called both from UI code and from remote-playback
   * callbacks.
   */
  internal fun failRemoteMediaQueue(pending: PendingMediaQueue, message: String) {
    val activity = pending.activity.get() ?: return
    activity.runOnUiThread {
      activeChooser?.get()?.dismiss()
      pending.onFailed.run()
      Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
  }

  /**
   * Stops the current item but keeps the client and route for reuse.
   */
  private fun stopDirectTrailerSession() {
    val client = trailerQueueClient ?: return
    try {
      client.stop(null, TqCastBridgeStopDirectTrailerSessionCallback())
    } catch (error: Throwable) {
      Log.w(TAG, "Direct trailer stop failed", error)
    }
  }

  /**
   * The shared fields are cleared before the request so that late callbacks from this client fail
   * the identity checks and do nothing.
   */
  private fun endDirectTrailerSession() {
    val client = trailerQueueClient ?: return
    trailerQueueClient = null
    trailerQueueRouteId = ""
    try {
      client.endSession(null, TqCastBridgeEndDirectTrailerSessionCallback(client))
    } catch (error: Throwable) {
      // Release the client if the request cannot be sent.
      client.release()
    }
  }

  /**
   * Reads {"items":[…]} and keeps at most the first 60 entries, skipping non-objects, non-http(s)
   * URLs and repeated URLs.
   */
  private fun parseMediaQueue(payload: String): List<QueueMedia> {
    val root = runCatching { JSONObject(payload) }.getOrNull() ?: return emptyList()
    val source = root.optJSONArray("items") ?: JSONArray()
    // The 60 cap applies to entries read, not entries kept, so 70 entries with 5 bad URLs yield at
    // most 55 items.
    val result = ArrayList<QueueMedia>(minOf(source.length(), 60))
    val seen = HashSet<String>()
    for (index in 0 until minOf(source.length(), 60)) {
      val item = source.optJSONObject(index) ?: continue
      val url = item.optString("url", "").trim()
      val uri = runCatching { Uri.parse(url) }.getOrNull() ?: continue
      // A URL is recorded as seen only after its scheme passes, because the || stops early;
      // duplicates are compared as exact trimmed strings.
      if (uri.scheme?.lowercase() !in setOf("http", "https") || !seen.add(url)) continue
      result.add(QueueMedia(
        url = url,
        title = item.optString("title", "Trailer Tela Quente").trim().ifBlank { "Trailer Tela Quente" }.take(160),
        subtitle = item.optString("subtitle", "Trailers Tela Quente").trim().take(160),
        poster = item.optString("poster", "").trim().take(2000),
      ))
    }
    return result
  }

  /**
   * Polls every 75 ms on the main thread for up to 600 attempts, about 45 seconds, until the
   * session allows a load.
   */
  private fun waitForSession(
    castContext: CastContext,
    pending: PendingCast,
    generation: Long,
    attempt: Int,
  ) {
    // A newer cast, stop or disconnect has bumped requestGeneration, so this wait is abandoned.
    if (generation != requestGeneration) return
    if (attempt >= 600) return
    val activity = pending.activity.get() ?: return
    if (activity.isFinishing) return
    if (loadIfConnected(castContext, pending)) return
    main.postDelayed(
      { waitForSession(castContext, pending, generation, attempt + 1) },
      75L,
    )
  }

  /**
   * Returns false while the session or its media client is missing, which keeps waitForSession
   * polling; true means a load request was sent, not that it succeeded.
   */
  private fun loadIfConnected(castContext: CastContext, pending: PendingCast): Boolean {
    val activity = pending.activity.get() ?: return false
    val session = castContext.sessionManager.currentCastSession ?: return false
    val remoteClient = session.remoteMediaClient ?: return false

    activeChooser?.get()?.let { chooser ->
      val device = session.castDevice?.friendlyName ?: "TV"
      chooser.showConnected(device)
    }

    Log.i(TAG, "Cast session connected; loading ${pending.title}")
    val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC).apply {
      putString(MediaMetadata.KEY_TITLE, pending.title)
      if (pending.subtitle.isNotBlank()) putString(MediaMetadata.KEY_SUBTITLE, pending.subtitle)
    }
    // Live streams are sent as STREAM_TYPE_LIVE and start at 0; buffered ones resume at
    // positionMs, so 90000 starts at 90 seconds.
    val mediaInfo = MediaInfo.Builder(pending.url)
      .setStreamType(
        if (pending.live) MediaInfo.STREAM_TYPE_LIVE
        else MediaInfo.STREAM_TYPE_BUFFERED
      )
      .setContentType(contentType(pending.url))
      .setMetadata(metadata)
      .build()

    val request = MediaLoadRequestData.Builder()
      .setMediaInfo(mediaInfo)
      .setAutoplay(true)
      .setCurrentTime(if (pending.live) 0L else pending.positionMs)
      .build()

    remoteClient.load(request).setResultCallback(
      TqCastBridgeLoadIfConnected(activity, pending, remoteClient),
    )
    return true
  }

  /**
   * Reports the outcome of the Cast load on the UI thread; the remoteClient constructor argument
   * is not stored.
   */
  private class MediaLoadResultCallback(
    private val activity: Activity,
    private val pending: PendingCast,
    remoteClient: RemoteMediaClient,
  ) : ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
      val status = result.status
      activity.runOnUiThread {
        // The chooser is closed on both success and failure; only success runs onStarted, and a
        // failure is just logged.
        activeChooser?.get()?.dismiss()
        if (status.isSuccess) {
          Log.i(TAG, "Cast load accepted: ${pending.title}")
          pending.onStarted.run()
        } else {
          Log.w(TAG, "Cast load failed: ${status.statusCode} ${status.statusMessage}")
        }
      }
    }
  }

  /**
   * Same polling as waitForSession, 600 tries at 75 ms, but loads through the YouTube receiver.
   */
  private fun waitForYoutubeSession(castContext: CastContext, pending: PendingYoutubeCast, generation: Long, attempt: Int) {
    if (generation != requestGeneration || attempt >= 600) return
    val activity = pending.activity.get() ?: return
    if (activity.isFinishing) return
    if (loadYoutubeIfConnected(castContext, pending, generation)) return
    main.postDelayed({ waitForYoutubeSession(castContext, pending, generation, attempt + 1) }, 75L)
  }

  /**
   * Registers a status listener, stops any default media, sends the load and arms an 18-second
   * confirmation timeout. Returns false only when there is no activity, no connected session or
   * the listener cannot be registered.
   */
  private fun loadYoutubeIfConnected(castContext: CastContext, pending: PendingYoutubeCast, generation: Long): Boolean {
    val activity = pending.activity.get() ?: return false
    val session = castContext.sessionManager.currentCastSession ?: return false
    if (!session.isConnected) return false
    activeChooser?.get()?.let { chooser -> chooser.showConnected(session.castDevice?.friendlyName ?: "TV") }
    try {
      // Drops the listener from any earlier YouTube load so that only this load's listener handles
      // status.
      session.removeMessageReceivedCallbacks(YOUTUBE_NAMESPACE)
    } catch (t: Throwable) {
      // No previous callback to remove.
    }
    try {
      session.setMessageReceivedCallbacks(
        YOUTUBE_NAMESPACE,
        Cast.MessageReceivedCallback { _, _, message ->
          val data = runCatching { JSONObject(message) }.getOrNull() ?: return@MessageReceivedCallback
          // Ignores messages that are not JSON or not of type youtube.status.
          if (data.optString("type") != "youtube.status") return@MessageReceivedCallback
          val state = data.optString("state")
          // The playback flag follows every status message, even for other video ids: "ended" with
          // queueLength 2 stays true, and with queueLength 0 it becomes false.
          when (state) {
            // Queue mode keeps the next item armed after a natural end.
            "playing" -> youtubePlaybackActive = true
            "ended" -> youtubePlaybackActive = data.optInt("queueLength", 0) > 0
            "error" -> youtubePlaybackActive = data.optInt("queueLength", 0) > 0
            "autoplay_blocked", "stopped" -> youtubePlaybackActive = false
          }
          // Toasts and onStarted are limited to this video; a status naming another id returns
          // here, while one without an id still counts.
          val receivedVideoId = data.optString("videoId")
          if (receivedVideoId.isNotBlank() && receivedVideoId != pending.videoId) return@MessageReceivedCallback
          // Each of the three handled states resets pendingYoutubeGeneration to 0, so only the
          // first one reacts and the timeout stays silent.
          main.post {
            if (pendingYoutubeGeneration != generation) return@post
            when (state) {
              "playing" -> { pendingYoutubeGeneration = 0L; pending.onStarted.run(); Toast.makeText(activity, "Reproduzindo YouTube na TV", Toast.LENGTH_SHORT).show() }
              "autoplay_blocked" -> { pendingYoutubeGeneration = 0L; Toast.makeText(activity, "A TV bloqueou o início automático deste vídeo", Toast.LENGTH_LONG).show() }
              "error" -> { pendingYoutubeGeneration = 0L; Toast.makeText(activity, "Este vídeo não respondeu no receptor da TV", Toast.LENGTH_LONG).show() }
            }
          }
        },
      )
    } catch (t: Throwable) {
      Log.e(TAG, "Unable to register YouTube receiver callback", t)
      Toast.makeText(activity, "A TV não aceitou o receptor do YouTube", Toast.LENGTH_LONG).show()
      return false
    }
    // startSeconds is fractional: positionMs 90500 is sent as 90.5.
    val payload = JSONObject()
      .put("type", "youtube.load")
      .put("videoId", pending.videoId)
      .put("title", pending.title)
      .put("channel", pending.channel)
      .put("quality", pending.quality)
      .put("startSeconds", pending.positionMs / 1000.0)
      .toString()
    // Stops any stream loaded through the default media channel so it does not keep playing next
    // to the YouTube video.
    try {
      session.remoteMediaClient?.stop()
    } catch (t: Throwable) {
      // Ignored; the YouTube load is sent regardless.
    }
    // Playback is confirmed by the receiver's status messages, not by this send result.
    session.sendMessage(YOUTUBE_NAMESPACE, payload).setResultCallback(
      TqCastBridgeLoadYoutubeIfConnected(activity, generation),
    )
    // If no playing, error or autoplay_blocked status has cleared the generation within 18
    // seconds, the user is told to retry.
    main.postDelayed({
      if (pendingYoutubeGeneration == generation && !activity.isFinishing) {
        pendingYoutubeGeneration = 0L
        Toast.makeText(activity, "A TV demorou para confirmar o vídeo. Tente novamente.", Toast.LENGTH_LONG).show()
      }
    }, 18_000L)

    return true
  }

  /**
   * Only a failed send matters here; success is confirmed later by the receiver's status messages.
   */
  private class YoutubeLoadResultCallback(
    private val activity: Activity,
    private val generation: Long,
  ) : ResultCallback<Status> {
    override fun onResult(result: Status) {
      // A failure toast appears only if this load is still the pending one, and clearing it also
      // silences the later timeout toast.
      if (result.isSuccess) return
      Log.w(TAG, "YouTube load rejected: ${result.statusCode} ${result.statusMessage}")
      activity.runOnUiThread {
        if (pendingYoutubeGeneration == generation) {
          pendingYoutubeGeneration = 0L
          Toast.makeText(activity, "A TV não aceitou o receptor do YouTube", Toast.LENGTH_LONG).show()
        }
      }
    }
  }

  /**
   * Clearing the pending generation comes first and happens even when nothing is sent, so any
   * status reaction or timeout still outstanding stays silent.
   */
  private fun sendYoutubeStop(session: CastSession?, clearQueue: Boolean) {
    // The message is sent without a result callback, and runCatching drops any exception.
    pendingYoutubeGeneration = 0L
    if (!youtubeAvailable() || session?.isConnected != true) return
    val payload = JSONObject().put("type", "youtube.stop").put("clearQueue", clearQueue).toString()
    runCatching { session.sendMessage(YOUTUBE_NAMESPACE, payload) }
  }

  /**
   * Guesses the MIME type from the lowercased URL path: "/a/Video.M3U8" or a query with hls=1
   * gives HLS, ".mpd" gives DASH, ".ts" or ".mpegts" gives MPEG-TS, and anything else falls back
   * to video/mp4.
   */
  private fun contentType(url: String): String {
    val uri = runCatching { Uri.parse(url) }.getOrNull()
    val path = uri?.path.orEmpty().lowercase()
    if (uri?.getQueryParameter("hls") == "1" || path.endsWith(".m3u8") || path.endsWith(".m3u")) {
      return "application/x-mpegURL"
    }
    return when {
      path.endsWith(".mpd") -> "application/dash+xml"
      path.endsWith(".webm") -> "video/webm"
      path.endsWith(".ts") || path.endsWith(".mpegts") -> "video/mp2t"
      else -> "video/mp4"
    }
  }

  /**
   * Keeps only the four known values after trimming and lowercasing, so " HD1080 " becomes
   * "hd1080" and "720p" becomes "auto".
   */
  private fun normalizeYoutubeQuality(value: String): String = when (value.trim().lowercase()) {
    "hd1080", "hd1440", "hd2160", "highres" -> value.trim().lowercase()
    else -> "auto"
  }

  /**
   * Main-thread handler used for the session polling, the YouTube status reactions and the
   * confirmation timeout.
   */
  internal val main = Handler(Looper.getMainLooper())
  // Generation of the YouTube load awaiting receiver confirmation; 0 when none.
  // Callbacks captured for older loads ignore status once it has changed.
  @Volatile internal var pendingYoutubeGeneration = 0L

  /**
   * Holds a normalized YouTube request: the title and channel are never blank and positionMs is at
   * least 0.
   */
  private data class PendingYoutubeCast(
    val activity: WeakReference<Activity>,
    val videoId: String,
    val title: String,
    val channel: String,
    val quality: String,
    val positionMs: Long,
    val onStarted: Runnable,
  )

  /**
   * Holds a validated cast request with an http(s) url, a non-blank title and a non-negative
   * position.
   */
  internal data class PendingCast(
    val activity: WeakReference<Activity>,
    val url: String,
    val title: String,
    val subtitle: String,
    val live: Boolean,
    val positionMs: Long,
    val onStarted: Runnable,
  )
}
