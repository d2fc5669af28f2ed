/*
 * Tests the session check that ContextFunction(1) runs. The check sends the stored token to the
 * server at vpn.session.url. Depending on the answer, or on repeated failures, it keeps the
 * tunnel, stops it or resets it, and shows the outcome as the text of notification 201. Every test
 * starts with the tunnel up through the plugin's start call. SessionCheck.failedChecks carries the
 * count of failed checks from one call to the next.
 */
package app.belvonix.background

import api.SessionCheck
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.SystemClock
import app.tunnel.stats.TunnelService
import com.belvonix.app.MainActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import ralrolix.group.wireguard_flutter.VpnForegroundService
import server.SessionServer
import testsupport.*
import vpn.TunnelManager

@RunWith(RobolectricTestRunner::class)
class SessionCheckTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server answers token "ok" as active and token "tok" as expired.
     */
    private val s = SessionServer(mapOf("ok" to "active", "tok" to "expired"))
    private val check = ContextFunction(1)
    private lateinit var p: TunnelService

    @Before fun setUp() {
        resetStatics()
        url(s.start(0))
        System.setProperty("vpn.report.url", "off")
        ShadowVpnService.setPrepareResult(null)
        p = TunnelService().apply { attach(app); tunnelName = "t" }
        val a = Answers()
        p.onMethodCall("start", mapOf("config" to SAMPLE_CONFIG), a)
        // Tests begin only once start has answered and the tunnel reports up.
        waitFor { a.all.isNotEmpty() && TunnelManager.isActive() }
    }

    @After fun tearDown() {
        endWork(p)
        s.stop()
    }

    private fun url(u: String) = System.setProperty("vpn.session.url", u)
    private fun token(prefs: String, t: String) = app.getSharedPreferences(prefs, 0).edit().putString("token", t).commit()
    private fun notice() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(201)
        ?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    /**
     * Backdates the saved start time, so the tunnel looks connected for ms milliseconds.
     */
    private fun connectedFor(ms: Long) = app.getSharedPreferences("WireGuardStats", 0).edit()
        .putLong("connectionStartTime", System.currentTimeMillis() - ms).commit()
    /**
     * Sets whether the active network has internet capability, which
     * NetworkCheck.shouldResetTunnel requires before a reset.
     */
    private fun internet(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test fun endedSessionStopsTunnelAndNotifiesActiveOneResetsFailures() {
        token("belvonix_auto", "ok")
        SessionCheck.failedChecks = 3
        check.invoke(app)
        // An active answer clears the failure count, here 3, and leaves the tunnel and
        // notification alone.
        assertEquals(0, SessionCheck.failedChecks)
        assertTrue(TunnelManager.isActive())
        assertNull(notice())
        // The session preferences' token is sent in place of the one in the other preferences
        // file, as the recorded requests "ok" then "tok" show. An expired answer stops the tunnel
        // and the foreground service and posts "expired".
        token("belvonix_session", "tok")
        check.invoke(app)
        assertFalse(TunnelManager.isActive())
        assertEquals(VpnForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals("expired", notice())
        assertEquals(listOf("ok", "tok"), s.requests().map { it["token"] })
    }

    @Test fun secondFailedCheckAfter200sResetsTunnelRetriesTwiceAndReportsLost() {
        token("belvonix_session", "ok")
        url("http://127.0.0.1:1")
        connectedFor(300_000)
        internet(true)
        // With the server unreachable, the tunnel connected for 300 s and internet on, the first
        // failure only counts to 1.
        check.invoke(app)
        assertEquals(1, SessionCheck.failedChecks)
        assertTrue(TunnelManager.isActive())
        val t = SystemClock.uptimeMillis()
        check.invoke(app)
        // The second failure resets the tunnel. The uptime clock moves exactly 6000 ms, the count
        // returns to 0, the tunnel ends down and the notice says "lost".
        assertEquals(6000L, SystemClock.uptimeMillis() - t)
        assertEquals(0, SessionCheck.failedChecks)
        assertFalse(TunnelManager.isActive())
        assertEquals("lost", notice())
    }

    // Without a session URL nothing is checked; before 200 s or without internet failures only count up.
    @Test fun failedChecksWithoutResetConditionsOnlyCountUp() {
        token("belvonix_session", "ok")
        url("")
        check.invoke(app)
        assertEquals(0, SessionCheck.failedChecks)
        url("http://127.0.0.1:1")
        connectedFor(150_000)
        internet(true)
        // At 150 s, two failures give a count of 2 without a reset. At 300 s but with no internet,
        // the third failure only makes it 3.
        check.invoke(app)
        check.invoke(app)
        connectedFor(300_000)
        internet(false)
        check.invoke(app)
        assertEquals(3, SessionCheck.failedChecks)
        assertTrue(TunnelManager.isActive())
        assertNull(notice())
    }

    // MainActivity sets the callback and runs it on resume; kind 2 reruns it; DISCONNECT runs it before release.
    @Test fun checkRunsOnForegroundOnRefreshAndBeforeRelease() {
        token("belvonix_session", "ok")
        // Setting up the activity sends the first request, from its resume step.
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { s.requests().size == 1 }
        SessionCheck.failedChecks = 4
        // With the session active, the failure count set to 4 goes back to 0 after this run's
        // request.
        ContextFunction(2).invoke(app)
        assertEquals(2, s.requests().size)
        assertEquals(0, SessionCheck.failedChecks)
        Robolectric.buildService(VpnForegroundService::class.java,
            Intent(app, VpnForegroundService::class.java).setAction("DISCONNECT")).create().startCommand(0, 1)
        waitFor { !TunnelManager.isActive() }
        assertEquals(3, s.requests().size)
        endWork(host.plugin)
    }
}
