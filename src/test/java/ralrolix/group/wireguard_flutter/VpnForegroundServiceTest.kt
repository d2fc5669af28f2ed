/*
 * Drives VpnForegroundService under Robolectric and reads what it posts as notifications: id 101
 * carries free time left, speeds and elapsed time, 102 the free-time warning and 103 the notice
 * that free time is over. Before each test the statics are reset and a tunnel is brought up on
 * GoBackend, so the byte counts the service sees are whatever a test puts into the Traffic shadow.
 * After each test, endWork cancels the coroutines and takes the tunnel down. tick advances only
 * the main looper's clock, while the elapsed timer reads wall-clock time, so tests set that
 * through the saved start time instead.
 */
package ralrolix.group.wireguard_flutter

import api.SessionCheck
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.TrafficStats
import android.os.Looper
import app.belvonix.background.ContextFunction
import app.tunnel.stats.TunnelService
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel.State
import com.wireguard.config.Config
import config.TunnelConfig
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as Cfg
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVpnService
import testsupport.*
import vpn.ForegroundState

/** Robolectric's TrafficStats shadow answers -1 for a uid; this one counts what a test sets. */
@Implements(TrafficStats::class)
class Traffic {
    /**
     * Shared by every test in the sandbox, so up() sets both back to zero before the tunnel
     * records its starting counts.
     */
    companion object {
        var rx = 0L
        var tx = 0L
        @JvmStatic @Implementation fun getUidRxBytes(uid: Int) = rx
        @JvmStatic @Implementation fun getUidTxBytes(uid: Int) = tx
    }
}

@RunWith(RobolectricTestRunner::class)
@Cfg(shadows = [Traffic::class])
class VpnForegroundServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)
    /**
     * The service keeps connectionStartTime in these preferences.
     */
    private val prefs = app.getSharedPreferences("WireGuardStats", 0)

    @Before fun up() {
        resetStatics()
        Traffic.rx = 0
        Traffic.tx = 0
        // A null prepare result means VPN permission is granted, so the backend's prepare check
        // passes and bringing the tunnel up does not throw.
        ShadowVpnService.setPrepareResult(null)
        TunnelService.backend = GoBackend(app)
        TunnelService.tunnel = TunnelConfig("t", TunnelService().also { it.context = app })
        // The tunnel comes up with both counters at zero as its baseline, so later rx and tx
        // values become the tunnel's byte totals.
        TunnelService.backend!!.setState(TunnelService.tunnel, State.UP, Config.parse(SAMPLE_CONFIG.byteInputStream()))
    }

    @After fun down() = endWork()

    private fun start(i: Intent = Intent(app, VpnForegroundService::class.java).setAction("START").putExtra("vpnDisplayName", "Home")) =
        Robolectric.buildService(VpnForegroundService::class.java, i).create().startCommand(0, 1)

    /**
     * Gives null when no notification with that id is showing, which lets tests assert that one
     * was cancelled.
     */
    private fun extra(id: Int, key: String) = shadowOf(nm).getNotification(id)?.extras?.getCharSequence(key)?.toString()
    private fun text(id: Int = 101) = extra(id, Notification.EXTRA_TEXT)
    /** Waits for a text that starts with t; a mismatch fails showing the text there is. */
    private fun see(t: String, id: Int = 101) { runCatching { waitFor(2000) { text(id)?.startsWith(t) == true } }; assertEquals(t, text(id)?.take(t.length)) }
    /**
     * Runs main-looper tasks due within s seconds of looper time; the wall clock does not move.
     */
    private fun tick(s: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    @Test fun startShowsSpeedsAndTimeFromSavedStart() {
        // The timer counts wall-clock time (System.currentTimeMillis), which the looper doesn't move.
        prefs.edit().putLong("connectionStartTime", System.currentTimeMillis() - 3_661_000).commit()
        val c = start()
        val fg = shadowOf(c.get()).lastForegroundNotification.extras
        assertEquals("Home", fg.getString(Notification.EXTRA_TITLE))
        assertEquals("VPN is running", fg.getString(Notification.EXTRA_TEXT))
        // 3,661,000 ms is 1 h 1 min 1 s, so the timer reads 1:01: however many seconds the test
        // takes to get here.
        see("↑ 0.0 KB/s | ↓ 0.0 KB/s | 1:01:")
        Traffic.rx = 2048
        Traffic.tx = 1024
        tick()
        // 2048 bytes received and 1024 sent over one second show as 2.0 and 1.0 KB/s, upload
        // first.
        see("↑ 1.0 KB/s | ↓ 2.0 KB/s | 1:01:")
        prefs.edit().clear().commit()
        c.withIntent(Intent(app, VpnForegroundService::class.java).setAction("START")).startCommand(0, 2)
        tick()
        // The timer keeps the start it read first even though the saved time is gone, and both
        // speeds drop to zero because the counters did not move during this tick.
        see("↑ 0.0 KB/s | ↓ 0.0 KB/s | 1:01:")
    }

    @Test fun disconnectRunsCheckReleasesVpnAndStops() {
        // The app's callback (session check) counts a failed check against a closed port.
        val port = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("vpn.session.url", "http://127.0.0.1:$port")
        app.getSharedPreferences("belvonix_session", 0).edit().putString("token", "t").commit()
        ForegroundState.callback = ContextFunction(1)
        prefs.edit().putLong("connectionStartTime", 1).commit()
        val c = start()
        c.withIntent(Intent(app, VpnForegroundService::class.java).setAction("DISCONNECT")).startCommand(0, 2)
        waitFor { shadowOf(c.get()).isStoppedBySelf }
        // No further stats tick stays scheduled on the service's handler once it has stopped.
        assertFalse(c.get().handler.hasCallbacks(c.get().statsUpdater))
        assertEquals(1, SessionCheck.failedChecks)
        assertEquals(State.DOWN, TunnelService.backend!!.getState(TunnelService.tunnel))
        assertFalse(prefs.contains("connectionStartTime"))
    }

    @Test fun destroyWithATickInFlightLeavesNoNotification() {
        val c = start()
        see("↑")
        // Runs one tick by hand, so that a text update is in flight when the service is destroyed.
        c.get().statsUpdater.run()
        // Until the tick on the stats thread has handed its text to the main thread
        repeat(500) { if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(10) }
        c.destroy()
        tick()
        // The text the tick posts after destroy must not bring the notification back.
        assertNull(text())
    }

    @Test fun freeTimeWarnsOnceThenEndsTheVpn() {
        // Every @time in these texts is replaced with the time left.
        val texts = mapOf("left" to "Left @time", "warnTitle" to "W", "warnText" to "In @time", "upTitle" to "U", "upText" to "Up")
        TunnelService.tunnel!!.manager.onMethodCall("setFreeTime", mapOf("seconds" to 5, "warnSeconds" to 3, "texts" to texts), Answers())
        // The service is started with the intent that setFreeTime queued, which the shadow
        // recorded as the next started service.
        val c = start(shadowOf(app).nextStartedService)
        see("Left 00:05 | ↑ 0.0 KB/s")
        tick(2)
        // After two seconds 3 s remain, which reaches warnSeconds, so warning 102 appears with
        // that time.
        see("In 3 s", 102)
        assertEquals("W", extra(102, Notification.EXTRA_TITLE))
        tick()
        see("Left 00:02 |")
        // The warning is posted once: a second later it still says 3 s while the main text has
        // counted down to 00:02.
        assertEquals("In 3 s", text(102))
        tick(3)
        // At zero time left the service ends the VPN and stops itself, replacing the warning with
        // notice 103.
        waitFor { shadowOf(c.get()).isStoppedBySelf }
        assertNull(text(102))
        assertEquals("U", extra(103, Notification.EXTRA_TITLE))
        assertEquals("Up", text(103))
        assertEquals(State.DOWN, TunnelService.backend!!.getState(TunnelService.tunnel))
        start() // connecting again clears the old notice
        assertNull(text(103))
    }

    @Test fun freeTimeZeroWhileRunningLiftsTheLimit() {
        val m = TunnelService.tunnel!!.manager
        m.onMethodCall("setFreeTime", mapOf("seconds" to 5, "warnSeconds" to 3), Answers())
        val c = start(shadowOf(app).nextStartedService)
        // Without texts, the default wording is used.
        see("Free time left 00:05 |")
        m.onMethodCall("setFreeTime", mapOf("seconds" to 0), Answers())
        // Seconds 0 lifts the limit; the service picks up the change from the START that
        // setFreeTime queued.
        c.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        tick(6)
        // Six seconds passes the old 5 s limit, yet only speeds and a timer under an hour show,
        // with no warning and no stop.
        see("↑ 0.0 KB/s | ↓ 0.0 KB/s | 00:")
        assertNull(text(102))
        assertFalse(shadowOf(c.get()).isStoppedBySelf)
    }

    @Test fun timeNoticeRoundsToWholeMinutesFromOneMinute() {
        // The service is created but never started, and showTimeNotification is called on it
        // directly.
        val s = Robolectric.buildService(VpnForegroundService::class.java).create().get()
        // Under a minute whole seconds show; from 60 s the value is rounded to minutes, so 89 s
        // gives 1 min and 90 s gives 2 min.
        for ((sec, t) in listOf(45L to "45 s", 59L to "59 s", 60L to "1 min", 89L to "1 min", 90L to "2 min")) {
            s.showTimeNotification(102, "k", "T", "k", "@time, @time", sec)
            assertEquals("T", extra(102, Notification.EXTRA_TITLE))
            // Both @time marks are replaced, as the doubled text shows.
            assertEquals("$t, $t", text(102))
        }
    }
}
