/*
 * Builds a new HTTP data source factory on each call. Each factory has a fixed user agent, allows
 * cross-protocol redirects, and uses the live activity's connect and read timeouts.
 */
package com.welvarix.app

import androidx.media3.datasource.DefaultHttpDataSource

internal object NativeLiveActivityPlayerHttpFactory : () -> DefaultHttpDataSource.Factory {
    override fun invoke(): DefaultHttpDataSource.Factory = DefaultHttpDataSource.Factory()
        .setUserAgent("StreamHubTV/2.67-revendedores-mobile AndroidTV")
        .setAllowCrossProtocolRedirects(true)
        .setConnectTimeoutMs(NativeLiveActivity.CONNECT_TIMEOUT_MS)
        .setReadTimeoutMs(NativeLiveActivity.READ_TIMEOUT_MS)
}
