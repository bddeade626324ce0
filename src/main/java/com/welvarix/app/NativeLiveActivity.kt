/*
 * Lists the games of the owner named in the intent, fetched from the central's live games
 * endpoint, as tappable rows, and plays a tapped game's stream with ExoPlayer on a SurfaceView
 * under a passthrough web view. All HTTP goes through request on one single-thread executor, so
 * the first unauthenticated fetch and any later login run one after another, with results returned
 * to the main thread through runOnUiThread. A login from the dialog stores a token in credentials;
 * the list is then fetched again with it, and later plays send it as a bearer header. Every way
 * out sets RESULT_OK for MainActivity.
 */
package com.welvarix.app

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Live channels of one owner: the owner's games from the central, soonest first; a chosen one plays. */
class NativeLiveActivity : Activity() {
    /**
     * startsAtMs is the central's startsAt read as a long, formatted by showGames as milliseconds
     * since the epoch.
     */
    class LiveGame(val title: String, val startsAtMs: Long, val stream: String)

    // The subscriber's login typed in the login dialog, and the token the central gave for it.
    class P2pCredentials(val login: String) {
        /**
         * Written by signIn on the executor thread and read by play on the main thread; volatile
         * makes the write visible there.
         */
        @Volatile var token: String? = null
    }

    /**
     * The same property and default as MainActivity.APP_URL, so both screens reach the same
     * central.
     */
    private val central = System.getProperty("welvarix.central.url", BuildConfig.APP_BASE_URL)
    /**
     * One thread: requests run one at a time, in the order submitted.
     */
    internal val requests: ExecutorService = Executors.newSingleThreadExecutor()
    // The credentials of the last good login in the dialog; the player sends their token.
    private val credentials = Ref.ObjectRef<P2pCredentials?>()
    internal var owner = ""
    private var liteExperience = false
    internal lateinit var loginButton: Button
    internal lateinit var list: LinearLayout
    private lateinit var surface: SurfaceView
    private lateinit var overlay: NativeTrailerController.PassthroughWebView
    internal var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing owner becomes an empty string and is sent as an empty owner parameter.
        owner = intent.getStringExtra("owner").orEmpty()
        liteExperience = intent.getBooleanExtra("lite-experience", false)
        val root = layoutInflater.inflate(R.layout.view_native_live_player, null) as LinearLayout
        setContentView(root)
        val videoLayout = root.findViewById<FrameLayout>(R.id.videoLayout)!!
        surface = SurfaceView(this)
        videoLayout.addView(surface)
        overlay = NativeTrailerController.PassthroughWebView(this)
        // Added after the surface, so the web view is drawn over the video.
        videoLayout.addView(overlay)
        loginButton = Button(this).apply {
            text = "Login do assinante"
            setOnClickListener { showLoginDialog() }
        }
        root.addView(loginButton)
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(ScrollView(this).apply { addView(list) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        // The first fetch sends no token; a failure shows its message as a single row instead of
        // games.
        requests.execute {
            try {
                val games = fetchGames(central, null, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, HttpURLConnection.HTTP_OK)
                runOnUiThread { showGames(games) }
            } catch (e: Exception) {
                Log.w(TAG, "Live games of $owner failed", e)
                runOnUiThread { list.addView(row("Não foi possível carregar os jogos: ${e.message}")) }
            }
        }
    }

    // The owner's games, soonest first; the token (if any) goes as a bearer.
    internal fun fetchGames(central: String, token: String?, connectTimeoutMs: Int, readTimeoutMs: Int, expectedStatus: Int): List<LiveGame> {
        // Worked: an owner of Casa Azul is sent as owner=Casa+Azul.
        val url = "$central/api/live/games?owner=" + URLEncoder.encode(owner, "UTF-8")
        // A missing games array, or a game without title, startsAt or stream, throws JSONException
        // to the caller.
        val games = request(url, null, token, connectTimeoutMs, readTimeoutMs, expectedStatus).getJSONArray("games")
        return (0 until games.length()).map { games.getJSONObject(it) }
            .map { LiveGame(it.getString("title"), it.getLong("startsAt"), it.getString("stream")) }
            .sortedWith(FetchLiveGamesSortComparator())
    }

    // One JSON request to the central (POST when there is a body); any other status than the expected
    // one raises the answer's message.
    private fun request(url: String, body: String?, token: String?, connectTimeoutMs: Int, readTimeoutMs: Int, expectedStatus: Int): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = connectTimeoutMs
            connection.readTimeout = readTimeoutMs
            if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                // Without a body the connection keeps its default GET.
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // toByteArray encodes the body as UTF-8.
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val status = connection.responseCode
            // On an unexpected status the body comes from errorStream, so its message can be
            // raised.
            val stream = if (status == expectedStatus) connection.inputStream else connection.errorStream
            val answer = JSONObject(stream.bufferedReader().use { it.readText() })
            // Worked: a 401 whose body has a message field raises an IOException with that text;
            // without the field the text is HTTP 401.
            if (status != expectedStatus) throw IOException(answer.optString("message", "HTTP $status"))
            return answer
        } finally {
            // Runs on both return and throw.
            connection.disconnect()
        }
    }

    internal fun showGames(games: List<LiveGame>) {
        // Cleared first so a list fetched after login replaces the earlier one, including an error
        // row.
        list.removeAllViews()
        // Rows read day/month hour:minute in the device's default locale and time zone, then two
        // spaces and the title.
        val format = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
        for (game in games) {
            list.addView(row("${format.format(Date(game.startsAtMs))}  ${game.title}").apply { setOnClickListener { play(game) } })
        }
    }

    private fun row(text: String) = TextView(this).apply {
        this.text = text
        textSize = 18f
        setTextColor(Color.WHITE)
        setPadding(32, 24, 32, 24)
    }

    private fun play(game: LiveGame) {
        // One player at a time: the previous one is released before a new game starts.
        player?.release()
        val source = NativeLiveActivityPlayerHttpFactory()
        // The bearer header is added only after a good login, and read at play time, so a later
        // login applies to later plays only.
        credentials.element?.token?.let { source.setDefaultRequestProperties(mapOf("Authorization" to "Bearer $it")) }
        player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(source))
            .build()
            .apply {
                setVideoSurfaceView(surface)
                setMediaItem(MediaItem.fromUri(game.stream))
                prepare()
                play()
            }
        // The web layer over the video gives way to playback (renderer priority exists from API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NativeLiveActivityBackport.setRendererPriority(overlay, WebView.RENDERER_PRIORITY_WAIVED, true)
        }
    }

    /**
     * A new dialog on each press; its views go to the login listener, which changes them when the
     * request ends.
     */
    private fun showLoginDialog() {
        val dialog = Dialog(this)
        val label = "Login do assinante"
        val labelView = TextView(this).apply { text = label }
        val entry = EditText(this).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS }
        val button = Button(this).apply { text = "Entrar" }
        val statusView = TextView(this)
        val infoView = TextView(this).apply { text = "Canais de $owner" }
        button.setOnClickListener(
            NativeLiveActivityLoginClickListener(entry, liteExperience, credentials, labelView, statusView, this, infoView, button, central, dialog, label),
        )
        dialog.setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(32, 32, 32, 32)
                for (view in listOf(labelView, entry, button, statusView, infoView)) addView(view)
            },
        )
        dialog.show()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Goes through finish so the result is set; the default back handling is not used.
        finish()
    }

    // Back, or any other end of this screen, hands MainActivity its result.
    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }

    override fun onDestroy() {
        player?.release()
        player = null
        // shutdownNow interrupts a running request and drops queued ones; the player is released
        // first so no stream keeps playing.
        requests.shutdownNow()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "NativeLiveActivity"
        // The same limits as the player's data source.
        internal const val CONNECT_TIMEOUT_MS = 4000
        internal const val READ_TIMEOUT_MS = 12000

        /**
         * The login dialog's button: an empty entry only asks for the login; otherwise the login and
         * the owner's games are requested off the main thread from the central with the typed
         * credentials. A good login is kept in signedIn, listed, and in the lite
         * experience closes the dialog; the status view says what happened.
         */
        @JvmStatic
        fun onLoginClicked(
            entry: EditText, liteExperience: Boolean, signedIn: Ref.ObjectRef<P2pCredentials?>, labelView: TextView, statusView: TextView,
            activity: NativeLiveActivity, infoView: TextView, button: Button, central: String, dialog: Dialog, label: String, view: View,
        ) {
            val login = entry.text.toString().trim()
            // A blank entry sends nothing and leaves the button enabled.
            if (login.isEmpty()) {
                statusView.text = "Digite o login do assinante."
                return
            }
            // A fresh credentials object per attempt; it reaches signedIn only on success, so a
            // refused login keeps the earlier good one.
            val credentials = P2pCredentials(login)
            // One start time for both steps, so the games log counts from the start of the login.
            val startedAt = SystemClock.elapsedRealtime()
            val signIn = NativeLiveActivitySignIn(activity, central, credentials, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, startedAt, HttpURLConnection.HTTP_OK)
            val channels = NativeLiveActivityGamesRequest(activity, central, credentials, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, startedAt, HttpURLConnection.HTTP_OK)
            // Disabled while the request runs so a second press cannot queue a second login;
            // re-enabled on either outcome.
            button.isEnabled = false
            statusView.text = "Entrando como $login..."
            activity.requests.execute {
                // Both calls share one runCatching: a failure of either, including a failed cast,
                // shows as a refused login with its message.
                val result = runCatching {
                    // signIn stores the token on credentials before the games request, built with
                    // the same credentials, runs.
                    signIn.call()
                    @Suppress("UNCHECKED_CAST")
                    channels.call() as List<LiveGame>
                }
                // Back on the main thread for every view change.
                activity.runOnUiThread {
                    button.isEnabled = true
                    result.onSuccess { games ->
                        signedIn.element = credentials
                        labelView.text = "$label: $login"
                        statusView.text = "Conectado como $login."
                        infoView.text = "${games.size} jogos de ${activity.owner}"
                        activity.showGames(games)
                        if (liteExperience) dialog.dismiss()
                    }.onFailure { statusView.text = "Login recusado: ${it.message}" }
                }
            }
        }

        /** The login request: the typed login to the central; the token it answers is kept in credentials. */
        @JvmStatic
        fun signIn(
            activity: NativeLiveActivity, central: String, credentials: P2pCredentials,
            connectTimeoutMs: Int, readTimeoutMs: Int, startedAt: Long, expectedStatus: Int,
        ): Any? {
            // The login goes as the email field of a one-key JSON body.
            val body = JSONObject().put("email", credentials.login).toString()
            // No token is sent with the login itself; a missing token field throws and leaves
            // credentials.token null.
            credentials.token = activity.request("$central/api/auth/login", body, null, connectTimeoutMs, readTimeoutMs, expectedStatus).getString("token")
            Log.i(TAG, "Login of ${credentials.login} after ${SystemClock.elapsedRealtime() - startedAt} ms")
            return credentials.token
        }

        /** The owner's games, asked of the central with the credentials' token. */
        @JvmStatic
        fun fetchSignedInGames(
            activity: NativeLiveActivity, central: String, credentials: P2pCredentials,
            connectTimeoutMs: Int, readTimeoutMs: Int, startedAt: Long, expectedStatus: Int,
        ): Any? {
            // credentials.token is whatever signIn stored; while it is null the request goes out
            // without a bearer header.
            val games = activity.fetchGames(central, credentials.token, connectTimeoutMs, readTimeoutMs, expectedStatus)
            Log.i(TAG, "${games.size} games for ${credentials.login} after ${SystemClock.elapsedRealtime() - startedAt} ms")
            return games
        }
    }
}
