/*
 * Shows a dialog listing the cast targets that MediaRouter offers for a selector, and lets the
 * user pick one. While the dialog is started, a MediaRouter callback with active discovery
 * rebuilds the list on every route added, removed or changed, and onStop removes that callback.
 * showConnected hides the list for good and replaces the status text, after which rebuilds are
 * skipped.
 */
package com.welvarix.app

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

/**
 * Lists the MediaRouter routes that match [selector], one row per route. A pick hands the route to
 * [onRoute] and selects it in MediaRouter unless [selectRoute] is false.
 */
class TqCastDeviceDialog(
    activity: Activity,
    private val selector: MediaRouteSelector,
    private val selectRoute: Boolean? = null,
    private val onRoute: (MediaRouter.RouteInfo) -> Unit,
) : Dialog(activity) {
    private val router = MediaRouter.getInstance(activity)
    private val status = TextView(context)
    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * All three events rebuild the whole list rather than patching single rows.
     */
    private val routesChanged = object : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) = listRoutes()
        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) = listRoutes()
        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) = listRoutes()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dp = context.resources.displayMetrics.density
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The dialog is at least 280dp wide, which is 840 pixels at density 3.0.
            minimumWidth = (280 * dp).toInt()
            setPadding((24 * dp).toInt(), (16 * dp).toInt(), (24 * dp).toInt(), (8 * dp).toInt())
            addView(status)
            addView(rows)
        })
    }

    override fun onStart() {
        super.onStart()
        // CALLBACK_FLAG_REQUEST_DISCOVERY keeps the router scanning while the dialog is started.
        // listRoutes right after shows the routes already known.
        router.addCallback(selector, routesChanged, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
        listRoutes()
    }

    override fun onStop() {
        router.removeCallback(routesChanged)
        super.onStop()
    }

    private fun listRoutes() {
        // After showConnected hides the rows, route events still arrive until onStop. This return
        // keeps the connected text from being overwritten.
        if (rows.visibility != View.VISIBLE) return
        rows.removeAllViews()
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        // The default route, Bluetooth routes and disabled routes are left out.
        router.routes.filter { !it.isDefaultOrBluetooth && it.isEnabled && it.matchesSelector(selector) }.forEach { route ->
            rows.addView(TextView(context).apply {
                text = route.name
                textSize = 18f
                setPadding(0, pad, 0, pad)
                setOnClickListener {
                    onRoute(route)
                    // onRoute runs first. Selection is skipped only for an explicit false, so the
                    // default null also selects the route.
                    if (selectRoute != false) route.select()
                }
            })
        }
        status.text = if (rows.childCount == 0) "Procurando TVs…" else "Escolha a TV"
    }

    /** Replaces the list with the TV the cast reached. */
    fun showConnected(name: String) {
        rows.visibility = View.GONE
        status.text = "Conectado a $name"
    }
}
