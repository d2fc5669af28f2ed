/*
 * Checks crash reporting end to end. An activity start installs an uncaught-exception handler that
 * appends a JSON report to crash_reports.jsonl and passes the throwable on to the handler that was
 * there before. ContextTask kind 0 turns the app's recorded exit reasons into reports, and sending
 * posts queued reports to the URL in the vpn.report.url system property. ReportServer's accepted()
 * lists the reports it took, and the queue file is read back to see which reports stayed.
 */
package app.belvonix.background

import android.app.ActivityManager
import android.app.ApplicationExitInfo.*
import com.belvonix.app.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import server.ReportServer
import testsupport.endWork
import testsupport.resetStatics
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val q = File(app.filesDir, "crash_reports.jsonl")
    private fun url(u: String) = System.setProperty("vpn.report.url", u)
    private fun sums(l: List<JSONObject>) = l.map { it["summary"] }

    /**
     * Static state is reset before each test, so a handler or queue from an earlier test can't
     * leak in.
     */
    @Before fun setUp() = resetStatics()

    // Installed once: a recreated activity must not queue a crash twice.
    @Test fun startInstallsHandlerThatQueuesCrashAndPassesItOn() {
        url("off")
        val seen = ArrayList<Throwable>()
        val old = Thread.getDefaultUncaughtExceptionHandler()
        // The handler in place before the activity starts records what reaches it, and the final
        // check expects the crash there exactly once.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        try {
            val host = Robolectric.buildActivity(MainActivity::class.java).setup()
            endWork(host.get().plugin, host.recreate().get().plugin)
            CrashReporter.executor.submit {}.get()
            // Twenty placeholder lines fill the queue. After the crash it still holds 20 lines,
            // with the report last and index 18 a placeholder, so the oldest line was dropped to
            // make room.
            q.writeText("x\n".repeat(20))
            val e = RuntimeException(IOException("disk"))
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread("w"), e)
            val lines = q.readLines()
            assertEquals(20, lines.size)
            assertEquals("x", lines[18])
            val r = JSONObject(lines.last())
            assertEquals("crash", r["kind"])
            // The summary names the innermost cause with its message and the method where the
            // exception was created, not the RuntimeException that wraps it.
            assertEquals("IOException: disk at app.belvonix.background.CrashReporterTest.startInstallsHandlerThatQueuesCrashAndPassesItOn", r["summary"])
            assert(r.getString("details").startsWith("Thread: w\n\njava.lang.RuntimeException: java.io.IOException: disk\n\tat "))
            assertEquals(listOf(e), seen)
        } finally {
            // Restored so that later tests see the runner's own handler.
            Thread.setDefaultUncaughtExceptionHandler(old)
        }
    }

    @Test fun exitReasonsRecordedOnceEachAndSent() {
        val s = ReportServer(9)
        url(s.start(0))
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        listOf(REASON_CRASH_NATIVE, REASON_ANR, REASON_INITIALIZATION_FAILURE, REASON_LOW_MEMORY).forEachIndexed { i, r ->
            am.addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setReason(r).setTimestamp(i + 1L).setDescription("d").build())
        }
        // Two runs over four exit records send three reports, one per reported reason; the
        // low-memory exit is not reported.
        repeat(2) { ContextTask(app, 0).run() }
        s.stop()
        assertEquals(listOf("native crash", "not responding", "start failed"), s.accepted().map { it.getString("kind") }.sorted())
        assertEquals("native crash: d", s.accepted().single { it["kind"] == "native crash" }["summary"])
        // Every report was accepted, so the queue file is left empty.
        assertEquals("", q.readText())
    }

    // 422 and 2xx remove a report, 429 stops and keeps the rest.
    @Test fun sendingRemovesAcceptedAndRejectedStopsWhenRateLimited() {
        val s = ReportServer(2)
        url(s.start(0) + "/")
        // The empty-object line ends up neither accepted nor kept, so the rejected report is
        // removed. Reports a and b are accepted, and the send stops at c, leaving c and d queued.
        q.writeText("{}\n")
        for (x in "abcd") CrashReporter.saveReport(app, "k", "$x", "")
        ContextTask(app, 1).run()
        s.stop()
        assertEquals(listOf("a", "b"), sums(s.accepted()))
        assertEquals(listOf("c", "d"), sums(q.readLines().map(::JSONObject)))
    }

    @Test fun otherCodesAndFailedSendsKeepReports() {
        val s = ReportServer(9)
        val base = s.start(0)
        CrashReporter.saveReport(app, "k", "a", "")
        // A path that gets another kind of answer and a port where nothing listens both leave the
        // one report in the queue.
        for (u in listOf("$base/x", "http://127.0.0.1:1")) {
            url(u)
            CrashReporter.sendPendingReports(app)
            assertEquals(1, q.readLines().size)
        }
        s.stop()
    }
}
