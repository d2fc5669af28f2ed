/*
 * What the tests share: the Flutter host's part (a recording method-call result and event sink),
 * waiting on the background work while the main looper runs, and the static state reset.
 */
package testsupport

import api.SessionCheck
import android.os.Looper
import app.tunnel.stats.TunnelService
import channel.TunnelHandle
import com.wireguard.android.backend.Tunnel
import events.Emitter
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import org.robolectric.Shadows.shadowOf
import vpn.EventChannelHandler
import vpn.ForegroundState
import java.util.concurrent.CopyOnWriteArrayList

/** Records each answer as "success:<value>", "error:<code>" or "notImplemented". */
class Answers : TunnelHandle {
    val all = CopyOnWriteArrayList<String>()
    override fun success(result: Any?) { all.add("success:$result") }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { all.add("error:$errorCode") }
    override fun notImplemented() { all.add("notImplemented") }
}

class Events : Emitter {
    val all = CopyOnWriteArrayList<Any?>()
    override fun emit(event: Any?) { all.add(event) }
}

/** Runs the main looper until the condition holds; fails after the timeout. */
fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/**
 * Ends what a test started, so that none of it posts into the next test's main looper: the plugins'
 * coroutines (the traffic monitor among them, also the tunnel's plugin) are cancelled and awaited,
 * then the tunnel goes down.
 */
fun endWork(vararg plugins: TunnelService) {
    val all = plugins.toList() + listOfNotNull(TunnelService.tunnel?.manager)
    all.forEach { it.scope.cancel() }
    waitFor { all.all { it.scope.coroutineContext.job.isCompleted } }
    TunnelService.tunnel?.let { TunnelService.backend?.setState(it, Tunnel.State.DOWN, null) }
}

/** Robolectric keeps statics between tests of one sandbox; each test starts from none. */
fun resetStatics() {
    TunnelService.backend = null
    TunnelService.tunnel = null
    TunnelService.currentState = TunnelService.DEFAULT_STATE
    TunnelService.freeTimeEnd = 0L
    TunnelService.warnThreshold = 0L
    TunnelService.warned = false
    EventChannelHandler.texts.clear()
    ForegroundState.callback = null
    SessionCheck.failedChecks = 0
    System.clearProperty("vpn.session.url")
    System.clearProperty("vpn.report.url")
}

const val SAMPLE_CONFIG = """[Interface]
PrivateKey = yAnz5TF+lXXJte14tji3zlMNq+hd2rYUIgJBgB3fBmk=
Address = 10.8.0.2/32

[Peer]
PublicKey = xTIBA5rboUvnH4htodjb6e697QjLERt1NAB4mZqp8Dg=
AllowedIPs = 0.0.0.0/0
Endpoint = 127.0.0.1:51820
"""
