package app.belvonix.background

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.annotation.RequiresApi
import app.ui.GraphicsModes
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Collects crash and exit reports into a JSON-lines queue file in the app's files directory and
 * later posts them to a report server. The file is shared between saveReport (appends) and
 * sendPendingReports (removes), and both lock on this object around their file access.
 */
object CrashReporter {
    private const val PREFS_NAME = "belvonix_crash"
    private const val KEY_LAST_EXIT_SEEN = "last_exit_seen"
    /**
     * A single-thread executor runs submitted tasks one at a time, in the order they were
     * submitted.
     */
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Gives, for example, "arm64-v8a,armeabi-v7a 64-bit app"; trim drops the leading space when no
     * ABIs are listed.
     */
    private fun abiSummary(): String {
        val bits = if (Process.is64Bit()) "64-bit app" else "32-bit app"
        return (Build.SUPPORTED_ABIS.joinToString(",") + " " + bits).trim()
    }

    /**
     * Codes without a branch map to "unknown"; the number itself is still printed next to this
     * text in formatExitInfo.
     */
    private fun exitReasonText(reason: Int): String = when (reason) {
        ApplicationExitInfo.REASON_ANR -> "not responding (ANR)"
        ApplicationExitInfo.REASON_CRASH -> "crash"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "native crash"
        ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "dependency died"
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "excessive resource usage"
        ApplicationExitInfo.REASON_EXIT_SELF -> "exited by itself"
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "initialization failure"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "killed for low memory"
        ApplicationExitInfo.REASON_OTHER -> "other"
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "permission change"
        ApplicationExitInfo.REASON_SIGNALED -> "killed by a signal"
        ApplicationExitInfo.REASON_USER_REQUESTED -> "closed by the user"
        ApplicationExitInfo.REASON_USER_STOPPED -> "stopped by the user"
        else -> "unknown"
    }

    /**
     * ApplicationExitInfo exists only from API 30; recordExitReasons checks the SDK level before
     * calling this.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun formatExitInfo(info: ApplicationExitInfo): String = buildString {
        appendLine("Exit reason: ${exitReasonText(info.reason)} (${info.reason})")
        appendLine("Description: ${info.description}")
        appendLine("Status: ${info.status}, importance: ${info.importance}")
        // pss and rss are reported in kB, so integer division gives whole MB, for example 150000
        // kB becomes 146 MB.
        appendLine("Memory: pss ${info.pss / 1024} MB, rss ${info.rss / 1024} MB")
        appendLine("Time: ${info.timestamp}")
        // Any failure while reading the trace yields null, so the report is still built, just
        // without a trace section.
        val trace = runCatching {
            info.traceInputStream?.use { stream ->
                // Keep readable strings only, then cap the size.
                val raw = ByteArrayOutputStream(maxOf(8192, stream.available())).also { stream.copyTo(it) }
                    .toByteArray()
                // ISO_8859_1 turns each byte into exactly one char, so no byte fails to decode;
                // the regex keeps runs of four or more printable ASCII chars.
                val found = Regex("[\\x20-\\x7e]{4,}").findAll(String(raw, Charsets.ISO_8859_1))
                found.joinToString("\n") { it.value }.take(50000)
            }
        }.getOrNull()
        if (!trace.isNullOrBlank()) {
            appendLine()
            appendLine("--- trace ---")
            append(trace)
        }
    }

    // Returns the HTTP status code.
    private fun postReport(url: String, body: String): Int {
        // Both timeouts are 10 seconds; errors are not caught here and reach the caller, while
        // disconnect runs in every case.
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Accept", "application/json")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            return connection.responseCode
        } finally {
            connection.disconnect()
        }
    }

    // One compact line for a throwable: the root cause plus its top frame.
    @JvmStatic
    fun describeThrowable(t: Throwable): String {
        // Follows cause links down to the innermost throwable, stopping when a cause points back
        // to itself.
        var root = t
        while (root.cause != null && root.cause !== root) {
            root = root.cause!!
        }
        val frame = root.stackTrace.firstOrNull()?.let { "${it.className}.${it.methodName}" }
        // For a RuntimeException wrapping IOException("x") thrown in a.B.c, this gives
        // "IOException: x at a.B.c"; a null message gives an empty text, and an empty stack drops
        // the " at" part.
        return "${root.javaClass.simpleName}: ${root.message ?: ""}" + (frame?.let { " at $it" } ?: "")
    }

    // Records native crashes, ANRs and start failures found in the system's exit history.
    fun recordExitReasons(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val lastSeen = prefs.getLong(KEY_LAST_EXIT_SEEN, 0L)
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // pid 0 asks for all processes of this package, at most the 12 most recent records; on the
        // first run lastSeen is 0, so every returned record passes the filter.
        val reports = activityManager
            .getHistoricalProcessExitReasons(context.packageName, 0, 12)
            .filter { it.timestamp > lastSeen }
        if (reports.isEmpty()) return
        // Advance the marker before saving so each exit is recorded only once.
        prefs.edit().putLong(KEY_LAST_EXIT_SEEN, reports.maxOf { it.timestamp }).apply()
        // Only native crashes, ANRs and start failures are saved; other reasons, such as low
        // memory, are still covered by the new marker and are never looked at again.
        for (info in reports) {
            val kind = when (info.reason) {
                ApplicationExitInfo.REASON_CRASH_NATIVE -> "native crash"
                ApplicationExitInfo.REASON_ANR -> "not responding"
                ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "start failed"
                else -> null
            } ?: continue
            saveReport(
                context = context,
                kind = kind,
                summary = "${exitReasonText(info.reason)}: ${info.description ?: "no description"}",
                details = formatExitInfo(info),
            )
        }
    }

    // Stores the report in the app's queue for later sending.
    fun saveReport(context: Context, kind: String, summary: String, details: String) {
        val packageName = context.packageName
        // If the package lookup fails or has no versionName, the version is an empty string.
        val appVersion = runCatching {
            context.packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        }.getOrDefault("")
        val payload = JSONObject()
            .put("platform", "android")
            .put("device", "${Build.MANUFACTURER} ${Build.MODEL}".trim().take(120))
            .put("os", "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})".take(60))
            .put("abi", abiSummary().take(60))
            .put("app_version", appVersion.take(30))
            .put("kind", kind)
            .put("summary", summary.ifBlank { kind }.take(300))
            .put(
                "details",
                buildString {
                    appendLine(details)
                    appendLine()
                    appendLine("--- device ---")
                    appendLine("Brand/model: ${Build.BRAND} / ${Build.MODEL} (${Build.DEVICE}, ${Build.PRODUCT})")
                    appendLine("Board/hardware: ${Build.BOARD} / ${Build.HARDWARE}")
                    appendLine("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), build ${Build.DISPLAY}")
                    appendLine("ABIs: ${abiSummary()}")
                    // If getMemoryInfo fails, the object keeps its zero defaults and the line
                    // reads "0 MB total, 0 MB free".
                    val memory = ActivityManager.MemoryInfo()
                    runCatching {
                        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                            .getMemoryInfo(memory)
                    }
                    appendLine("Memory: ${memory.totalMem / (1024 * 1024)} MB total, ${memory.availMem / (1024 * 1024)} MB free")
                    // Mode 1 and 2 have their own names; every other value, 0 included, is
                    // reported as Impeller on OpenGL ES.
                    val mode = GraphicsModes.current(context)
                    appendLine(
                        "Graphics mode: " + when (mode) {
                            1 -> "Skia (OpenGL ES)"
                            2 -> "Impeller (Vulkan)"
                            else -> "Impeller (OpenGL ES)"
                        },
                    )
                    append("TV: ${context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)}, ")
                    append("touch screen: ${context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)}")
                }.take(60000),
            )
            .put("happened_at", System.currentTimeMillis())
        // The lock keeps this read-modify-write from interleaving with the queue update in
        // sendPendingReports.
        synchronized(CrashReporter) {
            val file = File(context.filesDir, "crash_reports.jsonl")
            // At most 20 lines stay: with 20 queued, takeLast(19) drops the oldest, and the new
            // one makes 20 again.
            val lines = (if (file.exists()) file.readLines() else emptyList())
                .takeLast(19)
                .plus(payload.toString())
            file.writeText(lines.joinToString("\n") + "\n")
        }
    }

    // Sends the queued reports; removes the ones the server accepted (2xx)
    // or rejected for good (422).
    fun sendPendingReports(context: Context) {
        // The report server comes from the vpn.report.url setting. Trailing slashes are trimmed so
        // appending "/api/crash-report" gives exactly one slash.
        val base = System.getProperty("vpn.report.url", "https://reports.example").trimEnd('/')
        if (!base.startsWith("https://") && !base.startsWith("http://")) return
        val file = File(context.filesDir, "crash_reports.jsonl")
        // Only the snapshot is read under the lock; the slow network posts run outside it, so
        // saveReport is not blocked meanwhile.
        val queue = synchronized(CrashReporter) {
            if (file.exists()) file.readLines().filter { it.isNotBlank() } else emptyList()
        }
        if (queue.isEmpty()) return

        // Reports are matched by their exact line text, so identical queued lines are all removed
        // once one of them is delivered.
        val delivered = LinkedHashSet<String>()
        for (payload in queue) {
            // Any exception, from connection setup through reading the status, becomes -1, which
            // stops the loop below.
            val code = try {
                postReport("$base/api/crash-report", payload)
            } catch (t: Throwable) {
                Log.w("BelvoNix", "crash report not sent: ${t.message}")
                -1
            }
            when {
                code == -1 || code == 429 -> break // send failed or rate-limited: keep the rest
                code in 200..299 || code == 422 -> delivered.add(payload)
                // Any other status is not conclusive: keep the report and retry later.
                else -> Unit
            }
        }
        if (delivered.isEmpty()) return

        synchronized(CrashReporter) {
            // Re-read: new reports may have arrived while we were sending.
            val remaining = (if (file.exists()) file.readLines() else emptyList())
                .filter { it.isNotBlank() && it !in delivered }
            val text = remaining.joinToString("\n")
            // When nothing remains, an empty file is written instead of a lone newline.
            file.writeText(if (text.isNotEmpty()) text + "\n" else text)
        }
    }
}
