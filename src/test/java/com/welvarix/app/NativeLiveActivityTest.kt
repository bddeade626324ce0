package com.welvarix.app

import android.app.Activity
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import com.welvarix.stubs.central.CentralStandIn
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class NativeLiveActivityTest {
    @Before
    fun central() {
        CentralStandIn.startForApp()
    }

    // ExoPlayer keeps the decoders it found in a static cache, which outlives Robolectric's codec list.
    @After
    fun forgetDecoders() {
        MediaCodecUtil.clearDecoderInfoCache()
    }

    // Runs the main looper in small steps until done, within 30 s of real time.
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertTrue(done())
    }

    // Opens the screen with the intent OpenNativeChannelsAction starts for its result.
    private fun open(owner: String): NativeLiveActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).get()
        OpenNativeChannelsAction(main, owner).invoke()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(main.nativeLiveRequestCode, started.requestCode)
        return Robolectric.buildActivity(NativeLiveActivity::class.java, started.intent).setup().get()
    }

    private fun titles(live: NativeLiveActivity) =
        (0 until live.list.childCount).map { (live.list.getChildAt(it) as TextView).text.split("  ")[1] }

    // Robolectric has no decoders: an H.264 one that passes its input on lets the player take the stream's video.
    private fun registerAvcDecoder() {
        MediaCodecUtil.clearDecoderInfoCache()
        ShadowMediaCodec.addDecoder("robolectric.avc", ShadowMediaCodec.CodecConfig(200_000, 200_000) { input, output -> output.put(input) })
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
            .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel52 }))
            .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("robolectric.avc").setCapabilities(capabilities).build())
    }

    @Test
    fun listsOwnersGamesSoonestFirstAndPlaysTheChosenOne() {
        registerAvcDecoder()
        val live = open("central-teste")
        until { live.list.childCount > 0 }
        assertEquals(listOf("Recife x Natal", "Porto x Lisboa", "Belém x Manaus"), titles(live))
        live.list.getChildAt(0).performClick()
        val player = live.player!!
        until { player.playbackState == Player.STATE_READY || player.playerError != null }
        assertEquals(null, player.playerError)
        assertTrue(player.currentTracks.isTypeSelected(C.TRACK_TYPE_VIDEO))
    }

    @Test
    fun loginDialogSaysWhatItDid() {
        val live = open("central-teste")
        live.loginButton.performClick()
        val box = ShadowDialog.getLatestDialog().requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val entry = box.getChildAt(1) as EditText
        val button = box.getChildAt(2)
        val status = box.getChildAt(3) as TextView
        button.performClick()
        assertEquals("Digite o login do assinante.", status.text.toString())
        entry.setText("assinante@central.example")
        button.performClick()
        until { status.text.startsWith("Conectado") }
        assertEquals("3 jogos de central-teste", (box.getChildAt(4) as TextView).text.toString())
        entry.setText("assinante")
        button.performClick()
        until { status.text.startsWith("Login recusado") }
        assertTrue(status.text.endsWith("E-mail inválido."))
    }

    @Test
    fun backReturnsWithResult() {
        val live = open("central-teste")
        @Suppress("DEPRECATION")
        live.onBackPressed()
        assertTrue(live.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(live).resultCode)
    }
}
