package com.welvarix.app

import java.util.concurrent.Callable

internal class NativeLiveActivityLambda232(
    private val activity: NativeLiveActivity,
    private val value: String,
    private val credentials: NativeLiveActivity.P2pCredentials,
    private val firstInt: Int,
    private val secondInt: Int,
    private val longValue: Long,
    private val thirdInt: Int
) : Callable<Any?> {
    /**
     * Runs lambda232Call with the captured values. Its result or exception goes straight to
     * whoever calls call.
     */
    override fun call(): Any? =
        NativeLiveActivity.lambda232Call(activity, value, credentials, firstInt, secondInt, longValue, thirdInt)
}
