/*
 * The plugin: the Flutter host hands it the app's method calls (onMethodCall) and the app's
 * listeners on the state and traffic streams (stateHandler, trafficHandler). It keeps the tunnel's
 * state, and runs each call's work as one of the coroutine bodies in this package: background work
 * on the IO pool, answers and stream events on the main thread. The backend and the tunnel are
 * static, so a plugin that attaches again after the app reopens finds a running tunnel.
 */
package app.tunnel.stats

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.SystemClock
import android.util.Log
import androidx.core.content.ContextCompat
import channel.TunnelHandle
import com.wireguard.android.backend.GoBackend
import com.wireguard.config.BadConfigException
import com.wireguard.config.Config
import config.TunnelConfig
import coroutine.DispatcherHolder
import coroutine.Launcher
import events.Emitter
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ralrolix.group.wireguard_flutter.VpnForegroundService
import support.TunnelHelper
import vpn.EventChannelHandler
import vpn.TunnelManager
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class TunnelService {
    @JvmField val logTag = "TunnelService"
    lateinit var context: Context
    lateinit var tunnelName: String
    @JvmField var displayName = "WireGuard VPN"
    @JvmField var wgConfig: Config? = null
    @JvmField var permissionGranted = false
    @JvmField var permissionErrorCode: String? = null
    @JvmField @Volatile var running = false
    @JvmField var stateChecked = false
    @JvmField var stateAttached = false
    @JvmField @Volatile var trafficListening = false
    /** Counts the traffic monitors started; only the latest one runs. */
    @Volatile var trafficRun = 0
    @JvmField @Volatile var stateSink: Emitter? = null
    @JvmField @Volatile var statsSink: Emitter? = null

    /** The activity that hosts the VPN consent screen, when the app is open. */
    @JvmField var activity: Activity? = null
    private var permissionHandler: PermissionResultHandler? = null
    private val helper = TunnelHelper()

    // A failed body is logged; its caller has been answered by then or is answered on completion.
    @JvmField val scope = CoroutineScope(SupervisorJob() + CoroutineExceptionHandler { _, e ->
        Log.e(logTag, "Coroutine failed", e)
    })

    /** The host registers these on the state and traffic event channels. */
    @JvmField val stateHandler = TunnelStateCallback(this, 0)
    @JvmField val trafficHandler = TunnelStateCallback(this, 1)

    /** Called when the host attaches the plugin: creates the backend once, then restores state. */
    fun attach(context: Context) {
        this.context = context.applicationContext
        scope.launch(DispatcherHolder.background) {
            helper.complete(backend ?: GoBackend(this@TunnelService.context).also { backend = it })
            Launcher.launch(scope, DispatcherHolder.background, RestoreStateCoroutine(this@TunnelService, null), 2)
        }
    }

    fun onMethodCall(method: String, arguments: Any?, result: TunnelHandle) {
        val args = arguments as? Map<*, *> ?: emptyMap<Any, Any>()
        try {
            when (method) {
                "initialize" -> Launcher.launch(scope, DispatcherHolder.main,
                    SetDisplayName(args["name"] as String, this, result, args["displayName"] as? String ?: displayName, null), 2)
                "start" -> start(args["config"] as String, result)
                "stop" -> Launcher.launch(scope, DispatcherHolder.background, DisconnectContinuation(this, null), 2)
                    .invokeOnCompletion { e ->
                        Launcher.launch(scope, DispatcherHolder.main,
                            if (e == null) ClearTunnelCoroutine(this, result, null) else ReportMessageCoroutine(this, result, e, null), 2)
                    }
                "stage" -> Launcher.launch(scope, DispatcherHolder.background, VpnStatusUpdate(this, null), 2)
                    .invokeOnCompletion { updateStatus(this, result, currentState) }
                "connectedSince" -> Launcher.launch(scope, DispatcherHolder.main, SetTimestampCoroutine(this, result, null), 2)
                "getDownloadData" -> scope.launch(DispatcherHolder.background) { DownloadDataJob(this@TunnelService, result)() }
                "getUploadData" -> scope.launch(DispatcherHolder.background) { UploadDataJob(this@TunnelService, result)() }
                "setFreeTime" -> {
                    // seconds of free time from now (0: no limit), the warning threshold in
                    // seconds, and the notification texts by key.
                    val seconds = (args["seconds"] as Number).toLong()
                    freeTimeEnd = if (seconds > 0) SystemClock.elapsedRealtime() + seconds * 1000 else 0L
                    warnThreshold = (args["warnSeconds"] as? Number)?.toLong() ?: 0L
                    warned = false
                    (args["texts"] as? Map<*, *>)?.forEach { (key, text) -> EventChannelHandler.texts[key as String] = text as String }
                    // A running notification learns of the new end through a repeated START.
                    if (isVpnActive()) startNotification()
                    Launcher.launch(scope, DispatcherHolder.main, ClearStatusCoroutine(this, result, null), 2)
                }
                else -> Launcher.launch(scope, DispatcherHolder.main, ShutdownCoroutine(result, null), 2)
            }
        } catch (e: Exception) {
            Launcher.launch(scope, DispatcherHolder.main, ReportExceptionCoroutine(this, result, e, null), 2)
        }
    }

    /** Brings the tunnel up now when the app has VPN consent, else after the consent screen. */
    private fun start(config: String, result: TunnelHandle) {
        val consent = VpnService.prepare(context)
        if (consent == null) {
            scope.launch(DispatcherHolder.background) {
                awaitBackend()
                Launcher.launch(scope, DispatcherHolder.background, StartTunnel(this@TunnelService, config, result, null), 2)
            }
            return
        }
        // A bad config is answered before the user is asked for consent.
        try {
            Config.parse(config.byteInputStream())
        } catch (e: BadConfigException) {
            Launcher.launch(scope, DispatcherHolder.main, ReportConfigNameCoroutine(this, result, e, null), 2)
            return
        }
        val handler = PermissionResultHandler(this, config, result)
        val host = activity
        if (host == null) {
            handler.invoke(false)
            return
        }
        permissionHandler = handler
        host.startActivityForResult(consent, VPN_REQUEST)
    }

    /** The consent screen's answer, handed on by the activity that hosts it. */
    fun onPermissionResult(granted: Boolean) {
        val handler = permissionHandler ?: return
        permissionHandler = null
        handler.invoke(granted)
    }

    /** Starts or updates VpnForegroundService's notification, titled with the display name. */
    fun startNotification() {
        ContextCompat.startForegroundService(context, Intent(context, VpnForegroundService::class.java)
            .setAction("START").putExtra("vpnDisplayName", displayName))
    }

    fun isVpnActive(): Boolean = TunnelManager.isActive()

    fun stopTunnel() = TunnelManager.stopTunnel(context)

    fun updateState(state: String) {
        Launcher.launch(scope, DispatcherHolder.main, PublishName(this, state, null), 2)
    }

    fun configFor(name: String): TunnelConfig = tunnel?.takeIf { it.name == name } ?: TunnelConfig(name, this)

    /** The backend, once the plugin has created it. */
    suspend fun awaitBackend(): Any? = suspendCoroutineUninterceptedOrReturn { prepareHelper(this, it) }

    fun sendResult(result: TunnelHandle, value: Any?) = updateStatus(this, result, value)

    fun sendError(message: String, result: TunnelHandle) = reportError(this, message, result)

    companion object {
        const val DEFAULT_STATE = "disconnected"
        const val VPN_REQUEST = 24601

        /** The last state published; shared by every plugin instance and the notification. */
        @JvmField @Volatile var currentState = DEFAULT_STATE
        /** Free time ends at this elapsedRealtime; 0 means no limit. */
        @JvmField @Volatile var freeTimeEnd = 0L
        @JvmField @Volatile var warnThreshold = 0L
        @JvmField @Volatile var warned = false
        @JvmField @Volatile var backend: GoBackend? = null
        @JvmField @Volatile var tunnel: TunnelConfig? = null

        @JvmStatic fun reportError(manager: TunnelService, message: String, result: TunnelHandle) {
            Launcher.launch(manager.scope, DispatcherHolder.main, ReportErrorCoroutine(result, message, null), 2)
        }

        @JvmStatic fun reportMessage(manager: TunnelService, message: String, result: TunnelHandle) {
            Log.e(manager.logTag, message)
            reportError(manager, message, result)
        }

        @JvmStatic fun updateStatus(manager: TunnelService, result: TunnelHandle, value: Any?) {
            Launcher.launch(manager.scope, DispatcherHolder.main, PostValueCoroutine(result, value, null), 2)
        }

        /** The running tunnel now reports its state changes to the reattached plugin. */
        @JvmStatic fun onReattached(manager: TunnelService) {
            manager.running = true
            tunnel?.manager = manager
        }

        /** Sends the tunnel's traffic to the stats stream each second while it is up, then zeros. */
        @JvmStatic fun startTrafficMonitor(manager: TunnelService) {
            // A monitor still waiting out its second after a cancel stops when a newer one runs.
            val run = synchronized(manager) {
                if (manager.trafficListening) return
                manager.trafficListening = true
                ++manager.trafficRun
            }
            manager.scope.launch(DispatcherHolder.background) {
                var last: statistics.TunnelStats? = null
                var lastSince = 0L
                while (manager.trafficListening && manager.trafficRun == run && manager.isVpnActive()) {
                    val stats = backend!!.getStatistics(tunnel!!)
                    val since = TunnelManager.getConnectedSince()
                    // A new connection (down and up again between two samples) counts from 0: no speed yet.
                    if (since != lastSince) last = null
                    lastSince = since
                    val seconds = if (since > 0) (System.currentTimeMillis() - since) / 1000 else 0L
                    val map = hashMapOf<String, Any>(
                        "totalDownload" to stats.rxBytes(),
                        "totalUpload" to stats.txBytes(),
                        "downloadSpeed" to if (last == null) 0L else stats.rxBytes() - last.rxBytes(),
                        "uploadSpeed" to if (last == null) 0L else stats.txBytes() - last.txBytes(),
                        "duration" to "%02d:%02d:%02d".format(Locale.ROOT, seconds / 3600, seconds / 60 % 60, seconds % 60),
                    )
                    last = stats
                    Launcher.launch(manager.scope, DispatcherHolder.main, PublishStats(manager, map, null), 2)
                    delay(1000)
                }
                if (manager.trafficRun == run) {
                    manager.trafficListening = false
                    Launcher.launch(manager.scope, DispatcherHolder.main, TrafficReset(manager, null), 2)
                }
            }
        }

        /**
         * Body of awaitBackend as a state machine over ManagerContinuation: label 0 waits on the
         * helper, label 1 returns what it was resumed with.
         */
        @JvmStatic fun prepareHelper(manager: TunnelService, continuation: Continuation<Any?>): Any? {
            val frame = if (continuation is ManagerContinuation && continuation.flags and Int.MIN_VALUE != 0) {
                continuation.flags -= Int.MIN_VALUE
                continuation
            } else {
                ManagerContinuation(manager, continuation)
            }
            if (frame.label == 0) {
                frame.label = 1
                frame.helper = manager.helper
                // COROUTINE_SUSPENDED while the backend is being created; the frame resumes later.
                return TunnelHelper::await.startCoroutineUninterceptedOrReturn(manager.helper, frame)
            }
            tasks.Result.exceptionOrNull_impl(frame.result)?.let { throw it }
            return frame.result
        }
    }
}
