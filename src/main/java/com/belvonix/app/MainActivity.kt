/*
 * The app's activity, standing in for the Flutter host's: at start it installs the crash handler,
 * records exit reasons and sends queued reports, clears the start flag, sets the session check
 * that runs while the VPN is connected, and attaches the plugin. It hosts the VPN consent screen
 * and runs the session check each time the app comes to the foreground.
 */
package com.belvonix.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.belvonix.background.BackgroundTask
import app.belvonix.background.ContextFunction
import app.belvonix.background.ContextTask
import app.belvonix.background.CrashHandler
import app.belvonix.background.CrashReporter
import app.tunnel.stats.TunnelService
import vpn.ForegroundState
import java.util.concurrent.Executors

class MainActivity : Activity() {
    lateinit var plugin: TunnelService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Once per process: a recreated activity must not wrap its own handler again.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous !is CrashHandler) Thread.setDefaultUncaughtExceptionHandler(CrashHandler(previous, applicationContext))
        CrashReporter.executor.execute(ContextTask(applicationContext, 0))
        BackgroundTask(1, this).run()
        ForegroundState.callback = ContextFunction(1)
        plugin = TunnelService().also {
            it.activity = this
            it.attach(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Any kind past 4 runs ForegroundState.callback.
        checks.execute(ContextTask(applicationContext, 5))
    }

    @Deprecated("Activity result API of the platform")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TunnelService.VPN_REQUEST) plugin.onPermissionResult(resultCode == RESULT_OK)
    }

    companion object {
        // One worker for the process: a recreated activity reuses it instead of starting another.
        private val checks = Executors.newSingleThreadExecutor()
    }
}
