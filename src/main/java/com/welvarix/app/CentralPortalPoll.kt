package com.welvarix.app

import android.widget.ImageView
import kotlin.jvm.internal.Ref

internal object CentralPortalPoll {
    @JvmStatic
    fun handleReceive0(flag: Ref.BooleanRef, longRef: Ref.LongRef, activity: MainActivity, poll: () -> Unit, time: Long, imageView: ImageView, value: String) { TODO() }
}
