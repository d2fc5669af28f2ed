/*
 * Tests the service that, once started, brings up the last-used tunnel read from vpn_prefs and
 * then stops itself. A failed attempt becomes an "app error" report that is sent to the report
 * server.
 */
package com.belvonix.app

import app.tunnel.stats.TunnelService
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import server.ReportServer
import testsupport.SAMPLE_CONFIG
import testsupport.endWork
import testsupport.resetStatics
import testsupport.waitFor
import vpn.TunnelManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AutoConnectServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() = resetStatics()
    @After fun tearDown() = endWork()

    private fun save() = app.getSharedPreferences("vpn_prefs", 0).edit().putString("last_used_tunnel", "home")
        .putString("last_used_config", SAMPLE_CONFIG).putString("vpn_display_name", "Home").commit()

    private fun start() {
        val s = Robolectric.buildService(AutoConnectService::class.java).create().startCommand(0, 1).get()
        // Waits up to 35 s for the service to stop itself, whether or not the connection worked.
        waitFor(35000) { shadowOf(s).isStoppedBySelf }
    }

    @Test fun bringsUpLastUsedTunnelAndStops() {
        ShadowVpnService.setPrepareResult(null)
        save()
        start()
        assertTrue(TunnelManager.isActive())
        assertEquals("home", TunnelService.tunnel!!.name)
        assertEquals("Home", shadowOf(app).nextStartedService.getStringExtra("vpnDisplayName"))
        // A successful start leaves no crash report file behind.
        assertFalse(File(app.filesDir, "crash_reports.jsonl").exists())
    }

    @Test fun failureIsReportedAndSentAndServiceStops() {
        val s = ReportServer(9)
        System.setProperty("vpn.report.url", s.start(0))
        // The first start finds no saved tunnel. After the save, the second start fails on
        // consent, which this test never sets as given. Both reports reach the server, in that
        // order.
        start()
        save()
        start()
        waitFor { s.accepted().size == 2 }
        s.stop()
        assertEquals(listOf("No last used tunnel", "PERMISSION_DENIED").map { "Auto-connect at start: IllegalStateException: $it" },
            s.accepted().map { it["summary"] })
        assertEquals("app error", s.accepted()[0]["kind"])
        assertFalse(TunnelManager.isActive())
    }
}
