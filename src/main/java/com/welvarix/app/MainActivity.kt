/*
 * Hosts the portal page in a WebView and runs four flows around it through the companion's static
 * handlers, which the small callback and Runnable classes forward to with shared Ref holders made
 * fresh for each flow. Startup keeps an overlay over the page until its ready() says true and a
 * window frame copies, or until the limit; a failed load brings the overlay back with a retry
 * button. Back asks the page's canTakeBack() and then takeBack(), under a time limit. After native
 * screens a guard image covers the web view while the page is asked to resume, each resume told
 * apart by a generation counter. PortalBridge exposes the native calls to the page.
 */
package com.welvarix.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class MainActivity : Activity() {
    lateinit var web: WebView
    lateinit var root: FrameLayout
    // The central stand-in's users point the portal at this machine with the same property.
    val APP_URL: String = System.getProperty("welvarix.central.url", BuildConfig.APP_BASE_URL)
    val mobileVariant = BuildConfig.MOBILE_VARIANT
    val lowEndVariant = BuildConfig.LOW_END_VARIANT
    // BuildConfig has no such field: the fast startup belongs to TV builds, so a mobile build is false.
    val fastTvStartup = !BuildConfig.MOBILE_VARIANT
    val centralShellVariant = BuildConfig.CENTRAL_SHELL_VARIANT
    val touchMobile = BuildConfig.TOUCH_MOBILE
    /**
     * The request code onActivityResult handles; results for any other code are ignored there.
     */
    val nativeLiveRequestCode = 4107
    /**
     * Set when the page opens native channels and cleared on their result; while set, back never
     * goes to the page.
     */
    var nativeLiveActive = false

    /**
     * Raised by each resumeCentralPortal; callbacks holding an older value return without effect.
     */
    internal var centralPortalResumeGeneration = 0L
    /**
     * The guard of the latest resume, compared by identity with the one a callback holds.
     */
    internal var centralPortalResumeGuard: ImageView? = null
    /**
     * Raised by each capturable back press, so isCurrentBackRequest fails for every earlier press.
     */
    internal var backRequest = 0
    private var vodReturnGuard: ImageView? = null
    /**
     * Replaced by each beginStartupReveal; showStartupRetry sets the current one so every pending
     * step and answer of that reveal returns early.
     */
    private var startupRevealed = Ref.BooleanRef()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        root = requireViewById<FrameLayout>(R.id.root)
        web = requireViewById<WebView>(R.id.web)
        web.settings.javaScriptEnabled = true
        // The deprecated form reports errors of the main resource; a null failingUrl falls back to
        // APP_URL for the retry.
        web.webViewClient = object : WebViewClient() {
            @Suppress("OVERRIDE_DEPRECATION")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                showStartupRetry(failingUrl ?: APP_URL)
            }
        }
        // The page reaches the bridge as TQAndroid; its methods run on the WebView's bridge
        // thread, not the main thread.
        web.addJavascriptInterface(PortalBridge(), "TQAndroid")
        web.loadUrl(APP_URL)
        // Started right after loadUrl, so the reveal's time limit counts from the start of the
        // load.
        beginStartupReveal()
    }

    override fun onResume() {
        super.onResume()
        // Removes the cover prepareForNativeVod added whenever this activity comes back to the
        // front; with no cover it only resets the field.
        clearVodReturnGuard()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != nativeLiveRequestCode) return
        // Cleared before the resume so back can be offered to the page again; the web view takes
        // focus only when the resume ends, by ready or by time limit.
        nativeLiveActive = false
        resumeCentralPortal { web.requestFocus() }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With no central shell, or while native channels are open, back goes straight to the
        // system without asking the page.
        if (!canCaptureCentralDiscoverBack()) {
            backToSystem()
            return
        }
        // The page is asked first whether it can take the back, then given it; no answer in time
        // gives the normal back.
        val request = ++backRequest
        val completed = Ref.BooleanRef()
        val taken = Ref.BooleanRef()
        val canTake = Ref.BooleanRef()
        val capture = Ref.ObjectRef<() -> Boolean>()
        // The check every answer and the timeout run first; it is built with this press's
        // completed flag and number.
        capture.element = OnBackPressedCaptureCheck(completed, this, request)
        val timeout = BackCaptureTimeout(completed, taken, this, request, capture)
        // Posted before the script runs, so the limit covers both page answers; an answer that
        // settles the back removes it.
        web.postDelayed(timeout, BACK_CAPTURE_LIMIT_MS)
        // Worked: a page without TQPortal.canTakeBack answers false, so the back goes to the
        // system at once rather than after the 600 ms limit.
        web.evaluateJavascript(
            portalScript("canTakeBack()", "false"),
            CanTakeBackCallback(completed, this, taken, timeout, request, canTake, capture, portalScript("takeBack()", "false")),
        )
    }

    @Suppress("DEPRECATION")
    internal fun backToSystem() = super.onBackPressed()

    // A black image over the web view, under the startup overlay.
    private fun coverWeb(): ImageView = ImageView(this).also {
        it.setBackgroundColor(Color.BLACK)
        // Inserted just above the web view in root's child order: with the web view at index 0 the
        // image goes to 1, and every later child, such as the startup overlay, stays above it.
        // Each call adds a new image, so callers keep the reference to remove it.
        root.addView(it, root.indexOfChild(web) + 1, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    // The VOD return guard covers the web view while a native VOD screen is open.
    fun clearVodReturnGuard() {
        vodReturnGuard?.let(root::removeView)
        vodReturnGuard = null
    }

    fun prepareForNativeVod() {
        // One cover at a time: a second call while one is shown adds nothing.
        if (vodReturnGuard == null) vodReturnGuard = coverWeb()
    }

    fun wakeLiteWebForDestination(destination: String) {
        web.onResume()
        // JSONObject.quote yields a quoted, escaped JavaScript string, so a destination of #live
        // runs window.location.hash = "#live".
        web.evaluateJavascript("window.location.hash = ${JSONObject.quote(destination)}", null)
    }

    fun restoreCentralPortalSingleFrame() {
        // Shown again before the resume so the guard has a visible page beneath it; nothing extra
        // runs when the resume ends.
        web.visibility = View.VISIBLE
        resumeCentralPortal(null)
    }

    fun canCaptureCentralDiscoverBack(): Boolean = centralShellVariant && !nativeLiveActive

    /**
     * Gives null where the page lacks TQPortal.resumeStatus.
     */
    fun centralPortalResumeProbeScript(): String = portalScript("resumeStatus()", "null")

    /**
     * The generation goes into the call as a number: 3 gives p.resume(3), and the fallback 0
     * stands for no generation.
     */
    fun centralPortalResumeRetryScript(generation: Long): String = portalScript("resume($generation)", "0")

    // Portal resume: a guard image covers the web view while the page is asked to resume; the
    // generation it answers with is polled until ready, or the time limit ends it.
    internal fun resumeCentralPortal(onReady: (() -> Unit)?) {
        // A resume already under way loses its guard here; with the generation raised next, its
        // answer and timeout then return without effect.
        centralPortalResumeGuard?.let(root::removeView)
        val guard = coverWeb()
        centralPortalResumeGuard = guard
        // Worked: resumes 1 and 2 in a row leave generation 2 with guard B, so an answer still
        // carrying generation 1 and guard A is dropped.
        val generation = ++centralPortalResumeGeneration
        val completed = Ref.BooleanRef()
        val lastStatus = Ref.ObjectRef<JSONObject?>()
        val pollCount = Ref.IntRef()
        val retryCount = Ref.IntRef()
        val startedAt = SystemClock.uptimeMillis()
        // A null onReady becomes a no-op so the handlers always have something to run.
        val ready = onReady ?: {}
        // resume(0) asks the page to resume without a known generation; a positive answer becomes
        // the generation to track, and a page lacking resume answers 0.
        web.evaluateJavascript(
            centralPortalResumeRetryScript(0L),
            CentralPortalResumeCallback(completed, centralShellVariant, this, generation, guard, startedAt, lastStatus, pollCount, retryCount, ready),
        )
        // The limit is scheduled in the same step and counted from the same start time the closing
        // log line uses.
        web.postDelayed(
            CentralPortalResumeTimeout(completed, this, guard, startedAt, lastStatus, pollCount, retryCount, ready, generation),
            CENTRAL_PORTAL_RESUME_LIMIT_MS,
        )
    }

    // Startup reveal: the startup overlay stays over the portal until the page says it is ready and
    // the window has a frame to copy, or until the time limit.
    internal fun beginStartupReveal() {
        val overlay = requireViewById<View>(R.id.startupOverlay)
        val revealed = Ref.BooleanRef()
        // A previous reveal keeps its own flag, so anything still pending for it checks that flag
        // and not this one.
        startupRevealed = revealed
        val startedAt = SystemClock.uptimeMillis()
        // The only place that hides the overlay; setting revealed first stops every later step and
        // answer of this reveal.
        val reveal: () -> Unit = {
            revealed.element = true
            overlay.visibility = View.GONE
        }
        // check passes itself to StartupReadyCallback, so the steps built after a not-ready answer
        // can ask again.
        fun check() {
            web.evaluateJavascript(
                portalScript("ready()", "false"),
                StartupReadyCallback(startedAt, this, revealed, fastTvStartup, portalScript("shown()", "null"), STARTUP_REVEAL_LIMIT_MS, reveal, ::check, STARTUP_CHECK_MS),
            )
        }
        val step = StartupRevealStep(revealed, reveal, startedAt, STARTUP_REVEAL_LIMIT_MS, STARTUP_CHECK_MS, this, ::check)
        // One step now, which asks the page, and the same step at the limit, which reveals even if
        // ready() never says true: started at uptime 1000, the delayed step runs at 7000 and finds
        // the limit reached.
        web.post(step)
        web.postDelayed(step, STARTUP_REVEAL_LIMIT_MS)
    }

    // A failed portal load brings the startup overlay back with a retry button.
    private fun showStartupRetry(failingUrl: String) {
        // Stops the current reveal so a late ready answer cannot hide the overlay over the error
        // message.
        startupRevealed.element = true
        val status = requireViewById<TextView>(R.id.startupStatus)
        val retry = requireViewById<Button>(R.id.startupPortal)
        requireViewById<View>(R.id.startupOverlay).visibility = View.VISIBLE
        status.text = "Não foi possível abrir o portal."
        retry.visibility = View.VISIBLE
        // The listener carries the same values that retryStartup takes, in the same order.
        retry.setOnClickListener(StartupRetryClickListener(touchMobile, retry, status, this, "Abrindo o portal…", failingUrl))
        // Focus on the button lets a key press activate it without touch.
        retry.requestFocus()
    }

    private fun castEvent(call: String, state: String) = runOnUiThread {
        val detail = JSONObject().put("call", call).put("state", state)
        // The detail is the JSON object itself, e.g. {"call":"openAndCast","state":"started"},
        // read by the page from a tqcast listener on window.
        web.evaluateJavascript("window.dispatchEvent(new CustomEvent('tqcast', {detail: $detail}))", null)
    }

    // The portal page's bridge: each call goes to the UI thread and to the class that does its job.
    inner class PortalBridge {
        @JavascriptInterface
        fun openMovieLoading(title: String, sourceIdsJson: String, aliasesJson: String, year: String, tmdbId: String) {
            // Both lists are parsed on the bridge thread before anything is posted, so malformed
            // JSON throws here and nothing launches; [3, 5] gives ids 3 and 5.
            val ids = JSONArray(sourceIdsJson).let { a -> List(a.length()) { a.getInt(it) } }
            val aliases = JSONArray(aliasesJson).let { a -> List(a.length()) { a.getString(it) } }
            runOnUiThread { LaunchMovieLoadingAction(this@MainActivity, title.trim(), ids, aliases, year, tmdbId).invoke() }
        }

        @JavascriptInterface
        fun playMovieSources(title: String, sourcesJson: String) = runOnUiThread {
            // The generation NativeVodSession.offerSources returns for these sources is what the
            // launch action receives.
            val generation = NativeVodSession.offerSources(title, sourcesJson)
            PlayMovieSourcesLaunchAction(generation, title, this@MainActivity).invoke()
        }

        @JavascriptInterface
        fun openNativeChannels(owner: String) = runOnUiThread {
            // Set before the native screen opens, so a back press in between still goes to the
            // system.
            nativeLiveActive = true
            OpenNativeChannelsAction(this@MainActivity, owner.trim()).invoke()
        }

        @JavascriptInterface
        fun openYoutubeHub(videosJson: String) = runOnUiThread {
            // The videos JSON goes unparsed as the videos extra.
            startActivity(Intent(this@MainActivity, NativeYoutubeActivity::class.java).putExtra("videos", videosJson))
        }

        @JavascriptInterface
        fun openAndCast(url: String, title: String, subtitle: String, live: Boolean, positionMs: Long) = runOnUiThread {
            // The Runnable tells the page through castEvent once the cast has started.
            TqCastBridge.openAndCast(this@MainActivity, url, title, subtitle, live, positionMs, Runnable { castEvent("openAndCast", "started") })
        }

        @JavascriptInterface
        fun openAndCastMediaQueue(payload: String) = runOnUiThread {
            // Two Runnables: the page hears started or failed through castEvent.
            TqCastBridge.openAndCastMediaQueue(
                this@MainActivity,
                payload,
                Runnable { castEvent("openAndCastMediaQueue", "started") },
                Runnable { castEvent("openAndCastMediaQueue", "failed") },
            )
        }

        @JavascriptInterface
        fun openAndCastYoutube(videoId: String, title: String, channel: String, quality: String, positionMs: Long) = runOnUiThread {
            TqCastBridge.openAndCastYoutube(this@MainActivity, videoId, title, channel, quality, positionMs, Runnable { castEvent("openAndCastYoutube", "started") })
        }

        @JavascriptInterface
        fun queueYoutube(videoId: String, title: String, channel: String) = runOnUiThread {
            TqCastBridge.queueYoutube(this@MainActivity, videoId, title, channel)
        }

        @JavascriptInterface
        fun setYoutubeQuality(quality: String) = runOnUiThread { TqCastBridge.setYoutubeQuality(this@MainActivity, quality) }

        @JavascriptInterface
        fun stopMedia() = runOnUiThread { TqCastBridge.stopMedia(this@MainActivity) }

        @JavascriptInterface
        fun disconnect() = runOnUiThread { TqCastBridge.disconnect(this@MainActivity) }

        /**
         * Not posted: the answer goes straight back to the page's call, on the bridge thread.
         */
        @JavascriptInterface
        fun isConnected(): Boolean = TqCastBridge.isConnected(this@MainActivity)

        @JavascriptInterface
        fun isYoutubePlaying(): Boolean = TqCastBridge.isYoutubePlaying(this@MainActivity)
    }

    companion object {
        private const val TAG = "TQShell"
        const val BACK_CAPTURE_LIMIT_MS = 600L
        const val CENTRAL_PORTAL_RESUME_LIMIT_MS = 4000L
        /**
         * Interval between ready() checks; within the 6000 ms limit that allows at most 24 posted
         * steps, plus the time each answer takes.
         */
        const val STARTUP_CHECK_MS = 250L
        const val STARTUP_REVEAL_LIMIT_MS = 6000L

        // Calls a function of the page's window.TQPortal, or gives the fallback where it has none.
        internal fun portalScript(call: String, fallback: String): String {
            // Worked: ("takeBack()", "false") gives (function(p){return p && p.takeBack ?
            // p.takeBack() : false;})(window.TQPortal), so a page without TQPortal or without
            // takeBack yields false rather than a script error.
            val name = call.substringBefore('(')
            return "(function(p){return p && p.$name ? p.$call : $fallback;})(window.TQPortal)"
        }

        /**
         * Generation and guard identity must both match; a guard replaced by a newer resume fails
         * even where the numbers agree.
         */
        @JvmStatic
        fun isCentralPortalResumeCurrent(generation: Long, activity: MainActivity, guard: ImageView?): Boolean =
            generation == activity.centralPortalResumeGeneration && guard === activity.centralPortalResumeGuard

        @JvmStatic
        fun finishCentralPortalResume(
            completed: Ref.BooleanRef, activity: MainActivity, guard: ImageView?, resumeStartedAt: Long,
            lastStatus: Ref.ObjectRef<JSONObject?>, pollCount: Ref.IntRef, retryCount: Ref.IntRef,
            onReady: (() -> Unit)?, generation: Long, reason: String = "",
        ) {
            // completed makes this run once per resume, although the answer path and the timeout
            // can both reach it.
            if (completed.element) return
            completed.element = true
            // The guard is removed even when superseded, but the field is cleared only while it
            // still points at this guard, so a newer resume keeps its own.
            guard?.let(activity.root::removeView)
            if (activity.centralPortalResumeGuard === guard) activity.centralPortalResumeGuard = null
            // Worked: a resume that ran 4000 ms with 3 polls and 1 retry logs those counts with
            // reason timeout; an empty reason is logged as no ready report.
            Log.i(
                TAG,
                "Portal resume $generation ended (${reason.ifEmpty { "no ready report" }}) after " +
                    "${SystemClock.uptimeMillis() - resumeStartedAt} ms, ${pollCount.element} polls, " +
                    "${retryCount.element} retries, last status ${lastStatus.element}",
            )
            // Runs last, after the guard is gone, e.g. giving the web view focus after native
            // channels.
            onReady?.invoke()
        }

        /**
         * False once a later back press has raised backRequest.
         */
        @JvmStatic
        fun isCurrentBackRequest(request: Int, activity: MainActivity): Boolean = request == activity.backRequest

        @JvmStatic
        fun retryStartup(touchMobile: Boolean, button: Button, status: TextView, activity: MainActivity, retryStatus: String, url: String, view: View) {
            // Retry: the status says so, the page loads again and the reveal starts over; without
            // touch the focus goes to the page.
            button.visibility = View.GONE
            status.text = retryStatus
            // Reloads the URL that failed, which showStartupRetry set to APP_URL only when the
            // error gave none.
            activity.web.loadUrl(url)
            activity.beginStartupReveal()
            if (!touchMobile) activity.web.requestFocus()
        }

        @JvmStatic
        fun onStartupFrameCopied(
            activity: MainActivity, next: Runnable, startedAt: Long, bitmap: Bitmap, reveal: () -> Unit, fastTvStartup: Boolean,
            check: () -> Unit, markShown: () -> Unit, revealLimitMs: Long, checkIntervalMs: Long, revealed: Ref.BooleanRef, copyResult: Int,
        ) {
            // Recycled before the revealed check, so the 1x1 bitmap is freed on every path.
            bitmap.recycle()
            if (revealed.element) return
            // A copied frame means the window has drawn; on fast TV startup a failed copy does not
            // hold the portal back. Otherwise the next step runs after the interval.
            if (copyResult == PixelCopy.SUCCESS || fastTvStartup) {
                reveal()
                markShown()
            } else {
                // next is a StartupRevealStep, which reveals instead of asking again once the
                // limit has passed.
                activity.web.postDelayed(next, checkIntervalMs)
            }
        }

        @JvmStatic
        fun runStartupRevealStep(
            revealed: Ref.BooleanRef, reveal: () -> Unit, startedAt: Long, revealLimitMs: Long, checkIntervalMs: Long,
            activity: MainActivity, check: () -> Unit,
        ) {
            // Past the time limit the portal is shown as it is; before it, the page is asked.
            if (revealed.element) return
            // Worked: started at uptime 1000, a step at 7000 finds 6000 ≥ 6000 and reveals; one at
            // 6999 asks ready() again. This path never calls shown().
            if (SystemClock.uptimeMillis() - startedAt >= revealLimitMs) reveal() else check()
        }

        @JvmStatic
        fun onCentralPortalResumeTimeout(
            completed: Ref.BooleanRef, activity: MainActivity, guard: ImageView, resumeStartedAt: Long, lastStatus: Ref.ObjectRef<JSONObject?>,
            pollCount: Ref.IntRef, retryCount: Ref.IntRef, onReady: () -> Unit, generation: Long,
        ) {
            // The resume's time limit: one still running ends without the "ready" reason.
            if (!isCentralPortalResumeCurrent(generation, activity, guard) || completed.element) return
            // Logged with reason timeout; onReady still runs, so the caller's follow-up does not
            // wait on the page.
            finishCentralPortalResume(completed, activity, guard, resumeStartedAt, lastStatus, pollCount, retryCount, onReady, generation, "timeout")
        }

        @JvmStatic
        fun onBackCaptureTimeout(completed: Ref.BooleanRef, taken: Ref.BooleanRef, activity: MainActivity, request: Int, capture: Ref.ObjectRef<() -> Boolean>) {
            // No answer in time: the normal back, unless the request is settled, stale or the page
            // took it.
            if (!capture.element() || taken.element) return
            // completed is the flag the capture check was built with, so setting it settles this
            // press before the normal back.
            completed.element = true
            activity.backToSystem()
        }

        @JvmStatic
        fun onCentralPortalResumeAnswer(
            completed: Ref.BooleanRef, centralShellVariant: Boolean, activity: MainActivity, generation: Long, guard: ImageView, resumeStartedAt: Long,
            lastStatus: Ref.ObjectRef<JSONObject?>, pollCount: Ref.IntRef, retryCount: Ref.IntRef, onReady: () -> Unit, value: String,
        ) {
            if (!isCentralPortalResumeCurrent(generation, activity, guard) || completed.element) return
            // Only the central portal answers a resume; any other page is shown again at once.
            if (!centralShellVariant) {
                finishCentralPortalResume(completed, activity, guard, resumeStartedAt, lastStatus, pollCount, retryCount, onReady, generation, "no central portal")
                return
            }
            // The page's answer to the resume request goes to a poll that tracks the generation it gives.
            val scriptGeneration = Ref.LongRef()
            // scriptGeneration starts at 0 and is shared by the poll and the answer handler, so a
            // positive answer stored by one is what the other sees.
            val poll = CentralPortalResumePoll(completed, pollCount, activity, generation, guard, lastStatus, scriptGeneration, retryCount, resumeStartedAt, onReady)
            // The first answer is handed on directly instead of waiting for another script;
            // poll::run is what runs after it.
            CentralPortalPollCallback(completed, scriptGeneration, activity, poll::run, generation, guard).onReceiveValue(value)
        }

        @JvmStatic
        fun onStartupReadyAnswer(
            startedAt: Long, activity: MainActivity, revealed: Ref.BooleanRef, fastTvStartup: Boolean, shownScript: String, revealLimitMs: Long,
            reveal: () -> Unit, check: () -> Unit, checkIntervalMs: Long, value: String,
        ) {
            // Ignored once revealed, whether by another step, the limit or a failed load. value is
            // the JSON form of the script result, so only a literal true counts as ready.
            if (revealed.element) return
            val next = StartupRevealStep(revealed, reveal, startedAt, revealLimitMs, checkIntervalMs, activity, check)
            // Not ready yet: the next step runs after the interval.
            if (value != "true") {
                activity.web.postDelayed(next, checkIntervalMs)
                return
            }
            // Ready: a frame of the window is copied, and the page is told once it is shown.
            val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            // A 1x1 bitmap is enough, since only whether the copy succeeded is used; markShown
            // evaluates shown(), so the page hears once, and only on the frame path.
            val listener = StartupFrameCopyListener(
                activity, next, startedAt, bitmap, reveal, fastTvStartup, check, { activity.web.evaluateJavascript(shownScript, null) }, revealLimitMs, checkIntervalMs, revealed,
            )
            try {
                // The listener runs on the main looper, where the reveal and the next post must
                // happen.
                PixelCopy.request(activity.window, bitmap, listener, Handler(Looper.getMainLooper()))
            } catch (_: IllegalArgumentException) {
                // The window has no surface yet.
                activity.web.postDelayed(next, checkIntervalMs)
            }
        }

        @JvmStatic
        fun onCanTakeBackAnswer(
            completed: Ref.BooleanRef, activity: MainActivity, taken: Ref.BooleanRef, timeout: Runnable, request: Int,
            canTake: Ref.BooleanRef, capture: Ref.ObjectRef<() -> Boolean>, takeBackScript: String, value: String,
        ) {
            // A stale or settled press drops the answer.
            if (!capture.element()) return
            // The page says whether it can take this back: if so it is given the back, else the
            // normal back happens.
            canTake.element = value == "true"
            if (canTake.element) {
                // The timeout stays posted while takeBack runs, so a page that never answers it
                // still gets the normal back at 600 ms.
                activity.web.evaluateJavascript(takeBackScript, TakeBackCallback(completed, request, activity, capture, timeout, taken))
            } else {
                completed.element = true
                // Removed so the timeout cannot give a second back after this one.
                activity.web.removeCallbacks(timeout)
                activity.backToSystem()
            }
        }

        @JvmStatic
        fun onTakeBackAnswer(
            completed: Ref.BooleanRef, request: Int, activity: MainActivity, capture: Ref.ObjectRef<() -> Boolean>, timeout: Runnable,
            taken: Ref.BooleanRef, value: String,
        ) {
            if (!capture.element()) return
            // Taken: the shell stays; refused: the normal back.
            completed.element = true
            // Removing the timeout and setting completed first makes this the single outcome of
            // the press; only a literal true counts as taken.
            activity.web.removeCallbacks(timeout)
            taken.element = value == "true"
            if (!taken.element) activity.backToSystem()
        }
    }
}
