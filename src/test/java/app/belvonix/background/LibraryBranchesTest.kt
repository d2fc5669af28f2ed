/*
 * Runs BackgroundTask, ContextTask and ContextFunction with several kinds against library objects
 * and checks the visible effect of each kind. The effects are emoji font loading, a network event,
 * process lifecycle events, an engine's default font, a delayed profile write and simple value
 * conversions.
 */
package app.belvonix.background

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import testsupport.Events
import testsupport.waitFor
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class LibraryBranchesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    private fun loader(cb: emoji.LoaderCallback?) = emoji.FontLoader(ctx).apply { callback = cb }

    @Test
    fun emojiMetadataReachesCallbackOrFailureAndLoaderIsCleared() {
        // With no font file, kind 2 reports the fetch failure to the callback, leaves metadata
        // null and clears the loader's callback.
        val failed = emoji.LoaderCallback()
        val l1 = loader(failed)
        BackgroundTask(2, l1).run()
        assertEquals("fetchFonts result is not OK. (1)", failed.failure?.message)
        assertNull(failed.metadata); assertNull(l1.callback)

        // Once a font file exists under this name in filesDir, the same run succeeds. It delivers
        // metadata with the table count checked below and again clears the callback.
        File(ctx.filesDir, "NotoColorEmojiCompat.ttf").writeBytes(byteArrayOf(0, 1, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0))
        val ok = emoji.LoaderCallback()
        val l2 = loader(ok)
        BackgroundTask(2, l2).run()
        assertNull(ok.failure)
        assertEquals(3, ok.metadata?.tableCount)
        assertNull(l2.callback)
    }

    @Test
    fun capabilitiesLifecycleFontAndPlatformKinds() {
        val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val sink = Events()
        // With only the Wi-Fi transport on the active network, kind 3 sends one event: a list
        // holding "wifi".
        BackgroundTask(3, connectivity.NetworkListener(connectivity.Connectivity(cm), sink)).run()
        assertEquals(listOf(listOf("wifi")), sink.all)

        // ON_PAUSE only when no activity is resumed, ON_STOP also needs none started.
        fun life(resumed: Int, started: Int) = ProcessLifecycleOwner().apply { resumedCounter = resumed; startedCounter = started; BackgroundTask(4, this).run() }
            .let { "${it.registry.state} ${it.pauseSent} ${it.stopSent}" }
        // Traced: one resumed activity sends nothing. None resumed but one started sends only
        // ON_PAUSE and leaves STARTED. None of either sends both events and ends at CREATED.
        assertEquals("INITIALIZED false false", life(1, 0))
        assertEquals("STARTED true false", life(0, 1))
        assertEquals("CREATED true true", life(0, 0))

        val engine = flutter.FlutterEngineHolder()
        // Kind 5 leaves a default font set on the JNI object of the engine's loader.
        BackgroundTask(5, engine).run()
        assertNotNull(engine.loader.flutterJNI.defaultFont)
        val views = io.flutter.plugin.platform.k()
        BackgroundTask(6, views).run()
        assertEquals(false, views.a)
    }

    @Test
    fun profileIsWrittenOffMainThreadFiveToSixSecondsLater() {
        val codes = CopyOnWriteArrayList<String>()
        val saved = profile.ProfileInstaller.diagnostics
        // The diagnostics hook records each code together with whether it ran on the main looper;
        // the saved hook is put back afterwards.
        profile.ProfileInstaller.diagnostics = java.util.function.IntConsumer { codes.add("$it ${Looper.myLooper() == Looper.getMainLooper()}") }
        try {
            // Other tasks on the main looper run too; only the clock tells when the write comes.
            ContextTask(ctx, 2).run()
            // After 4999 ms of looper time, plus 200 ms of real time for a background thread to
            // act, nothing has been written. 1000 ms more brings code 1, from a thread other than
            // the main one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999))
            Thread.sleep(200)
            assertEquals(listOf<String>(), codes)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            waitFor { codes.isNotEmpty() }
            assertEquals(listOf("1 false"), codes)
        } finally {
            profile.ProfileInstaller.diagnostics = saved
        }
    }

    @Test
    fun conversions() {
        // Kind 0 returns a match's text, kind 3 turns a sequence into its iterator, kind 4 returns
        // its own argument, and kind 5 gives true for null and false otherwise.
        assertEquals("42", ContextFunction(0).invoke(Regex("\\d+").find("ab42c")!!))
        @Suppress("UNCHECKED_CAST")
        val it = ContextFunction(3).invoke(sequenceOf(1, 2)) as Iterator<Int>
        assertEquals(listOf(1, 2), it.asSequence().toList())
        val o = Any()
        assertSame(o, ContextFunction(4).invoke(o))
        assertEquals(listOf(true, false), listOf(null, "x").map { ContextFunction(5).invoke(it) })
    }
}
