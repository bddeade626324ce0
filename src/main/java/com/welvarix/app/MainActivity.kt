package com.welvarix.app

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class MainActivity : Activity() {
    lateinit var web: WebView
    lateinit var root: FrameLayout
    val APP_URL: String = BuildConfig.APP_BASE_URL
    val mobileVariant = BuildConfig.MOBILE_VARIANT
    val lowEndVariant = BuildConfig.LOW_END_VARIANT
    val fastTvStartup = false
    val centralShellVariant = BuildConfig.CENTRAL_SHELL_VARIANT
    val touchMobile = BuildConfig.TOUCH_MOBILE
    val nativeLiveRequestCode = 4107
    var nativeLiveActive = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        root = requireViewById<FrameLayout>(R.id.root)
        web = requireViewById<WebView>(R.id.web)
    }

    fun clearVodReturnGuard() { TODO() }
    fun prepareForNativeVod() { TODO() }
    fun wakeLiteWebForDestination(destination: String) { TODO() }
    fun restoreCentralPortalSingleFrame() { TODO() }
    fun canCaptureCentralDiscoverBack(): Boolean = TODO()
    fun centralPortalResumeProbeScript(): String = TODO()
    fun centralPortalResumeRetryScript(generation: Long): String = TODO()

    companion object {
        @JvmStatic
        fun dispatchCentralPortalResumeValid(generation: Long, activity: MainActivity, guard: ImageView?): Boolean = TODO()

        @JvmStatic
        fun dispatchCentralPortalResumeFinish(
            completed: Ref.BooleanRef, activity: MainActivity, guard: ImageView?, resumeStartedAt: Long,
            lastStatus: Ref.ObjectRef<JSONObject?>, pollCount: Ref.IntRef, retryCount: Ref.IntRef,
            onReady: (() -> Unit)?, generation: Long, reason: String = "",
        ) { TODO() }

        @JvmStatic
        fun onBackPressedValid(request: Int, activity: MainActivity): Boolean = TODO()

        @JvmStatic
        fun handleClick115(flag: Boolean, button: Button, textView: TextView, activity: MainActivity, value1: String, value2: String, view: View) { TODO() }

        @JvmStatic
        fun handlePixelCopy40(
            activity: MainActivity, runnable: Runnable, time1: Long, bitmap: Bitmap, function: () -> Unit, flag: Boolean,
            function1: () -> Unit, function2: () -> Unit, time2: Long, time3: Long, flagRef: Ref.BooleanRef, copyResult: Int,
        ) { TODO() }

        @JvmStatic
        fun handleRun39(flag: Ref.BooleanRef, function: () -> Unit, time1: Long, time2: Long, time3: Long, activity: MainActivity, function1: () -> Unit) { TODO() }

        @JvmStatic
        fun handleRun51(
            flag: Ref.BooleanRef, activity: MainActivity, imageView: ImageView, time1: Long, holder: Ref.ObjectRef<Any?>,
            intRef1: Ref.IntRef, intRef2: Ref.IntRef, function: () -> Unit, time2: Long,
        ) { TODO() }

        @JvmStatic
        fun handleRun148(flagA: Ref.BooleanRef, flagB: Ref.BooleanRef, activity: MainActivity, index: Int, holder: Ref.ObjectRef<Any?>) { TODO() }

        @JvmStatic
        fun handleReceive52(
            flag: Ref.BooleanRef, flag1: Boolean, activity: MainActivity, time1: Long, imageView: ImageView, time2: Long,
            holder: Ref.ObjectRef<Any?>, intRef1: Ref.IntRef, intRef2: Ref.IntRef, function: () -> Unit, value: String,
        ) { TODO() }

        @JvmStatic
        fun handleReceive94(
            time1: Long, activity: MainActivity, flag: Ref.BooleanRef, flag1: Boolean, text: String, time2: Long,
            function: () -> Unit, function1: () -> Unit, time3: Long, value: String,
        ) { TODO() }

        @JvmStatic
        fun handleReceive149(
            flagA: Ref.BooleanRef, activity: MainActivity, flagB: Ref.BooleanRef, runnable: Runnable, index: Int,
            flagC: Ref.BooleanRef, holder: Ref.ObjectRef<Any?>, text: String, value: String,
        ) { TODO() }

        @JvmStatic
        fun handleReceive154(
            flagA: Ref.BooleanRef, index: Int, activity: MainActivity, holder: Ref.ObjectRef<Any?>, runnable: Runnable,
            flagB: Ref.BooleanRef, value: String,
        ) { TODO() }
    }
}
