/*
 * Fixes the arguments of MainActivity.runStartupRevealStep into a Runnable so the step can be
 * scheduled on a Handler.
 */
package com.welvarix.app

import kotlin.jvm.internal.Ref

/**
 * Both functions are passed on uninvoked, so runStartupRevealStep decides whether and when each one
 * runs.
 */
internal class StartupRevealStep(
    private val revealed: Ref.BooleanRef,
    private val reveal: () -> Unit,
    private val startedAt: Long,
    private val revealLimitMs: Long,
    private val checkIntervalMs: Long,
    private val activity: MainActivity,
    private val check: () -> Unit
) : Runnable {
    /**
     * Every run passes identical values; only revealed can change between runs.
     */
    override fun run() {
        MainActivity.runStartupRevealStep(revealed, reveal, startedAt, revealLimitMs, checkIntervalMs, activity, check)
    }
}
