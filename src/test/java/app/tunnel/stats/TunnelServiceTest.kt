/*
 * Tests the plugin's method calls and its state and traffic event streams. Answers records each
 * reply as "success:<value>", "error:<message>" or "notImplemented", and Events records what a
 * stream sends. call() waits for the reply, so each call finishes before the next step. Every
 * plugin a test creates goes into made, and tearDown ends their work together.
 */
package app.tunnel.stats

import android.app.Activity
import android.content.Intent
import com.belvonix.app.MainActivity
import com.wireguard.android.backend.Tunnel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import ralrolix.group.wireguard_flutter.Traffic
import testsupport.Answers
import testsupport.Events
import testsupport.SAMPLE_CONFIG
import testsupport.endWork
import testsupport.resetStatics
import testsupport.waitFor
import vpn.TunnelManager

@RunWith(RobolectricTestRunner::class)
class TunnelServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val st = Events()
    private val tr = Events()
    private lateinit var p: TunnelService
    /** The plugins a test made; their work ends with the test. */
    private val made = ArrayList<TunnelService>()
    /**
     * The traffic map the stream sends once the tunnel is down: both totals and both speeds 0,
     * with a zero duration.
     */
    private val zeros = mapOf("totalDownload" to 0, "totalUpload" to 0, "downloadSpeed" to 0, "uploadSpeed" to 0, "duration" to "00:00:00")

    @Before fun setUp() {
        resetStatics()
        ShadowVpnService.setPrepareResult(null) // consent given
        p = plugin(st)
        // Events from the setup plugin's own restore are dropped, so tests see only what they
        // cause.
        st.all.clear()
    }

    @After fun tearDown() = endWork(*made.toTypedArray())

    /** A plugin attached as the host attaches it, once its restore has published [state]. */
    private fun plugin(e: Events, state: String = "disconnected") =
        TunnelService().also { made += it; it.stateHandler.onListen(e); it.attach(app); waitFor { state in e.all } }

    private fun call(m: String, vararg a: Pair<String, Any>, to: TunnelService = p): List<String> {
        val r = Answers()
        to.onMethodCall(m, mapOf(*a), r)
        waitFor { r.all.isNotEmpty() }
        return r.all
    }

    private fun up() {
        call("initialize", "name" to "home", "displayName" to "Home VPN")
        assertEquals(listOf("success:"), call("start", "config" to SAMPLE_CONFIG))
        waitFor { st.all.lastOrNull() == "connected" }
    }

    private fun prefs(name: String) = app.getSharedPreferences(name, 0)

    /**
     * Waits in real time, for checks that nothing arrives.
     */
    private fun pause(ms: Long) = (System.currentTimeMillis() + ms).let { end -> waitFor { System.currentTimeMillis() > end } }

    /**
     * The activity's plugin can show the consent screen; p has no activity.
     */
    private fun consentHost() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { made += it.plugin }

    @Test fun initializeKeepsNamesAndRejectsBadName() {
        // The first names are kept. A name with a space is refused, and the display name is saved
        // to vpn_prefs.
        assertEquals(listOf("success:null"), call("initialize", "name" to "home", "displayName" to "Home VPN"))
        assertEquals(listOf("error:Invalid Name"), call("initialize", "name" to "home vpn", "displayName" to "X"))
        assertEquals("home" to "Home VPN", p.tunnelName to prefs("vpn_prefs").getString("vpn_display_name", null))
    }

    @Test fun startAsksConsentThenBringsTunnelUp() {
        ShadowVpnService.setPrepareResult(Intent())
        val host = consentHost()
        val e = Events()
        host.plugin.stateHandler.onListen(e)
        call("initialize", "name" to "home", "displayName" to "Home VPN", to = host.plugin)
        val r = Answers()
        host.plugin.onMethodCall("start", mapOf("config" to SAMPLE_CONFIG), r)
        // Without consent, start launches the consent activity for a result. RESULT_OK lets the
        // same call finish. The call then starts the foreground service with action START and the
        // display name, and saves the config and tunnel name as last used.
        val consent = shadowOf(host).nextStartedActivityForResult
        ShadowVpnService.setPrepareResult(null)
        shadowOf(host).receiveResult(consent.intent, Activity.RESULT_OK, null)
        waitFor { r.all.isNotEmpty() && "connected" in e.all }
        assertEquals(listOf("success:"), r.all)
        val s = shadowOf(app).nextStartedService
        assertEquals("START" to "Home VPN", s.action to s.getStringExtra("vpnDisplayName"))
        waitFor { prefs("vpn_prefs").getString("last_used_config", null) == SAMPLE_CONFIG }
        assertEquals("home", prefs("vpn_prefs").getString("last_used_tunnel", null))
    }

    @Test fun stopTakesTunnelDown() {
        up()
        assertEquals(listOf("success:"), call("stop"))
        assertEquals("disconnected", st.all.last())
        assertFalse(TunnelManager.isActive())
    }

    @Test fun stageAndConnectedSinceFollowTunnel() {
        up()
        assertEquals(listOf("success:connected"), call("stage"))
        // connectedSince answers with the start time saved in WireGuardStats, and with 0 once the
        // tunnel is down.
        val since = prefs("WireGuardStats").getLong("connectionStartTime", 0)
        assertTrue(since > 0)
        assertEquals(listOf("success:$since"), call("connectedSince"))
        call("stop")
        assertEquals(listOf("success:disconnected"), call("stage"))
        assertEquals(listOf("success:0"), call("connectedSince"))
    }

    @Test fun trafficCountsWaitForBackendAndFailWithoutName() {
        val q = TunnelService().also { made += it }
        val r = Answers()
        // A call made before attach waits for the backend and then fails, because this plugin has
        // no tunnel name.
        q.onMethodCall("getDownloadData", null, r) // the backend is not there yet
        q.attach(app)
        waitFor { r.all.isNotEmpty() }
        assertTrue(r.all.single().startsWith("error:"))
        up()
        assertEquals(listOf("success:0"), call("getDownloadData"))
        assertEquals(listOf("success:0"), call("getUploadData"))
    }

    @Test fun streamsFollowTunnelUntilCancelled() {
        p.trafficHandler.onListen(tr)
        up()
        waitFor { tr.all.size >= 2 }
        assertEquals(zeros.keys, (tr.all[0] as Map<*, *>).keys)
        TunnelManager.stopTunnel(app) // down outside the plugin: HandleState, TrafficReset
        waitFor { st.all.last() == "disconnected" && tr.all.last() == zeros }
        up()
        p.stateHandler.onCancel()
        p.trafficHandler.onCancel()
        // After both streams are cancelled, a stop followed by 1.2 s of waiting adds no events to
        // either list.
        val seen = st.all.size to tr.all.size
        call("stop")
        pause(1200)
        assertEquals(seen, st.all.size to tr.all.size)
    }

    @Test fun reopenedPluginReattachesOrIsDisconnected() {
        up()
        val e = Events()
        // A plugin made while the tunnel is up restores "connected" and then follows the tunnel
        // going down. One made after that takes its names back from the saved preferences.
        plugin(e, "connected")
        TunnelManager.stopTunnel(app)
        waitFor { e.all.last() == "disconnected" } // state changes reach the reopened plugin
        val r = plugin(Events())
        assertEquals("home" to "Home VPN", r.tunnelName to r.displayName)
    }

    @Test fun unknownMethodIsNotImplemented() = assertEquals(listOf("notImplemented"), call("reboot"))

    @Test fun startRefusals() {
        val host = consentHost()
        ShadowVpnService.setPrepareResult(Intent())
        call("initialize", "name" to "home", "displayName" to "Home VPN", to = host.plugin)
        // A config that doesn't parse fails before any consent screen is shown.
        assertTrue(call("start", "config" to "garbage", to = host.plugin).single().startsWith("error:"))
        assertNull(shadowOf(host).nextStartedActivityForResult)
        val r = Answers()
        host.plugin.onMethodCall("start", mapOf("config" to SAMPLE_CONFIG), r)
        // Cancelling consent answers PERMISSION_DENIED.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("error:PERMISSION_DENIED"), r.all)
        // no activity to show the consent screen
        assertEquals(listOf("error:PERMISSION_DENIED"), call("start", "config" to SAMPLE_CONFIG))
        ShadowVpnService.setPrepareResult(null)
        assertTrue(call("start", "config" to "garbage", to = host.plugin).single().startsWith("error:"))
        // p was never initialized in this test, so start fails even with consent given.
        assertTrue(call("start", "config" to SAMPLE_CONFIG).single().startsWith("error:")) // before initialize
        assertFalse(TunnelManager.isActive())
    }

    @Test fun failedCallsAreAnsweredAsErrors() {
        // Without a name, the call fails with NullPointerException; a plugin never attached fails
        // on its uninitialized context. Both come back as error replies.
        assertTrue(call("initialize", "displayName" to "X").single().startsWith("error:NullPointerException: "))
        assertEquals(listOf("error:lateinit property context has not been initialized"), call("stop", to = TunnelService()))
    }

    @Test fun relistenKeepsOneTrafficMonitor() {
        p.trafficHandler.onListen(tr)
        up()
        waitFor { tr.all.isNotEmpty() }
        p.trafficHandler.onCancel()
        p.trafficHandler.onListen(tr)
        tr.all.clear()
        val t = System.currentTimeMillis()
        // Three samples take at least 1900 ms after cancelling and listening again. Samples
        // therefore keep one monitor's pace, where a second monitor would add samples sooner.
        waitFor { tr.all.size >= 3 }
        assertTrue(System.currentTimeMillis() - t >= 1900)
    }

    // Down and up again between two samples: the new connection's first sample has no speed.
    @Test @Config(shadows = [Traffic::class]) fun quickReconnectStartsSpeedsFromZero() {
        // The test drives the rx and tx counters of the Traffic shadow.
        Traffic.rx = 0
        Traffic.tx = 0
        p.trafficHandler.onListen(tr)
        up()
        Traffic.rx = 1_000_000
        Traffic.tx = 250_000
        // Waits until a sample has taken in the 1,000,000 received bytes before the quick stop and
        // start.
        waitFor { (tr.all.lastOrNull() as? Map<*, *>)?.get("totalDownload") == 1_000_000L }
        call("stop")
        up()
        tr.all.clear()
        waitFor { tr.all.isNotEmpty() }
        // The first sample of the new connection shows total download 0 and both speeds 0, not a
        // jump from the earlier 1,000,000.
        assertEquals(listOf(0L, 0L, 0L), (tr.all[0] as Map<*, *>).let { listOf(it["totalDownload"], it["downloadSpeed"], it["uploadSpeed"]) })
    }

    @Test fun startAfterBackendDropKeepsNoOldStartTime() {
        up()
        val first = prefs("WireGuardStats").getLong("connectionStartTime", 0)
        TunnelService.backend!!.setState(TunnelService.tunnel!!, Tunnel.State.DOWN, null) // e.g. VPN revoked
        // Waiting until the clock is past the first start time makes any new start time strictly
        // greater.
        waitFor { st.all.last() == "disconnected" && System.currentTimeMillis() > first }
        up()
        // The next start saves a new start time instead of keeping the one from before the drop.
        assertTrue(call("connectedSince").single().removePrefix("success:").toLong() > first)
    }
}
