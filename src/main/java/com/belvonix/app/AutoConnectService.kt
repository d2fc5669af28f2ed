/*
 * Brings up the last used tunnel without the app open: BackgroundTask kind 0 runs autoConnect on
 * a worker thread, reports a failure as an "app error" and stops the service.
 */
package com.belvonix.app

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.belvonix.background.BackgroundTask
import app.tunnel.stats.TunnelService
import channel.TunnelHandle
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class AutoConnectService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Thread(BackgroundTask(0, this)).start()
        return START_NOT_STICKY
    }

    /** Starts the tunnel saved in vpn_prefs the way the app's start call does; throws on failure. */
    fun autoConnect() {
        val prefs = getSharedPreferences("vpn_prefs", MODE_PRIVATE)
        val name = prefs.getString("last_used_tunnel", null)
        val config = prefs.getString("last_used_config", null)
        check(!name.isNullOrEmpty() && !config.isNullOrEmpty()) { "No last used tunnel" }
        val plugin = TunnelService()
        plugin.attach(this)
        plugin.tunnelName = name
        prefs.getString("vpn_display_name", null)?.let { plugin.displayName = it }
        val answer = LinkedBlockingQueue<Result<Any?>>()
        plugin.onMethodCall("start", mapOf("config" to config), object : TunnelHandle {
            override fun success(result: Any?) {
                answer.put(Result.success(result))
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                answer.put(Result.failure(IllegalStateException(errorCode)))
            }

            override fun notImplemented() {
                answer.put(Result.failure(UnsupportedOperationException("start")))
            }
        })
        (answer.poll(30, TimeUnit.SECONDS) ?: throw TimeoutException("No answer to start")).getOrThrow()
    }
}
