package com.welvarix.app

object NativeVodSession {
    @Volatile var active = false

    fun finish(reason: String) { TODO() }

    fun sourceSnapshot(generation: Long, title: String): List<Any>? = TODO()
}
