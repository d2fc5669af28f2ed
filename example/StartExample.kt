/*
 * The start command's example (mvn -B test -Pexample): plays the Flutter host's part under
 * Robolectric. It starts MainActivity, listens on the plugin's two streams, sends TunnelService
 * the app's method calls, starts VpnForegroundService the way Android would for the intent the
 * plugin sent, and prints every answer, stream event and the notification's text.
 */
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import channel.TunnelHandle
import com.belvonix.app.MainActivity
import events.Emitter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService
import ralrolix.group.wireguard_flutter.VpnForegroundService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartExample {
    private val config = """
        [Interface]
        PrivateKey = yAnz5TF+lXXJte14tji3zlMNq+hd2rYUIgJBgB3fBmk=
        Address = 10.8.0.2/32
        DNS = 1.1.1.1

        [Peer]
        PublicKey = xTIBA5rboUvnH4htodjb6e697QjLERt1NAB4mZqp8Dg=
        AllowedIPs = 0.0.0.0/0
        Endpoint = vpn.example.org:51820
    """.trimIndent()

    /** Runs the main thread's queue until the background work has answered. */
    private fun settle() = repeat(40) {
        Thread.sleep(25)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun call(plugin: app.tunnel.stats.TunnelService, method: String, args: Map<String, Any>? = null) {
        plugin.onMethodCall(method, args, object : TunnelHandle {
            override fun success(result: Any?) = println("$method -> success: $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                println("$method -> error: $errorCode ${errorMessage ?: ""}")
            override fun notImplemented() = println("$method -> not implemented")
        })
        settle()
    }

    private fun notificationText(app: Application): String? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(101)
            ?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application
        val plugin = activity.plugin
        settle()
        plugin.stateHandler.onListen(Emitter { println("state stream: $it") })
        plugin.trafficHandler.onListen(Emitter { println("traffic stream: $it") })
        settle()

        call(plugin, "initialize", mapOf("name" to "home", "displayName" to "Home VPN"))
        call(plugin, "start", mapOf("config" to config))
        // The plugin asked MainActivity to show the VPN consent screen; the user approves.
        val consent = shadowOf(activity).nextStartedActivityForResult
        println("consent screen shown: ${consent != null}")
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        settle()

        // Android starts the service for the intent the plugin sent.
        val start = shadowOf(app).nextStartedService
        println("plugin started ${start.component?.shortClassName} with ${start.action}, ${start.getStringExtra("vpnDisplayName")}")
        val service: ServiceController<VpnForegroundService> =
            Robolectric.buildService(VpnForegroundService::class.java, start).create().startCommand(0, 1)
        println("notification: ${notificationText(app)}")
        repeat(2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            settle()
            println("notification: ${notificationText(app)}")
        }
        call(plugin, "stage")

        // The notification's Disconnect action sends DISCONNECT to the service.
        service.withIntent(Intent(app, VpnForegroundService::class.java).setAction("DISCONNECT")).startCommand(0, 2)
        settle()
        println("after Disconnect: service stopped = ${shadowOf(service.get()).isStoppedBySelf}")

        call(plugin, "start", mapOf("config" to config))
        call(plugin, "stop")
        call(plugin, "stage")
    }
}
