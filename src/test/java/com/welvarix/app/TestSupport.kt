/*
 * Holds helpers shared by the Robolectric tests: building a shell and reaching its page bridge,
 * registering an H.264 decoder for playback, and stepping the main looper until a condition holds.
 */
package com.welvarix.app

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

// The portal page's side: a started shell and the JS bridge the page calls.
internal fun shell(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * The cast fails if MainActivity registers the interface under another name or type.
 */
internal fun MainActivity.bridge() = shadowOf(web).getJavascriptInterface("TQAndroid") as MainActivity.PortalBridge

// Robolectric has no video decoders: an H.264 one that passes its input on lets ExoPlayer take the
// stand-in's video track. ExoPlayer caches the decoders it found across tests, so that goes first.
internal fun registerAvcDecoder() {
    MediaCodecUtil.clearDecoderInfoCache()
    // The codec copies each input buffer to its output unchanged, with 200_000-byte input and
    // output buffers.
    ShadowMediaCodec.addDecoder("robolectric.avc", ShadowMediaCodec.CodecConfig(200_000, 200_000) { input, output -> output.put(input) })
    // The capabilities advertise AVC High profile at level 5.2 with flexible YUV 420 output, so
    // ExoPlayer's support checks accept the track.
    val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
        .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
        .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel52 }))
        .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
        .build()
    // This entry's name must match the decoder added above so that the two refer to the same
    // codec.
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("robolectric.avc").setCapabilities(capabilities).build())
}

// Runs the main looper in small steps until done, within 30 s of real time.
internal fun idleUntil(done: () -> Boolean) {
    // The deadline uses wall-clock time while the looper advances 10 ms of simulated time per
    // step. The final assertTrue turns a timeout into a test failure.
    val end = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    assertTrue(done())
}
