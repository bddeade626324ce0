package com.welvarix.app

object VodPlaybackIdentity {
    class LookupToken
}
