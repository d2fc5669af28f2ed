/*
 * Checks under Robolectric that a fully set-up MainActivity clears the saved pending start flag,
 * installs a CrashHandler as the default uncaught-exception handler, registers a foreground
 * callback of kind 1 and links itself to its plugin.
 */
package com.belvonix.app

import app.belvonix.background.CrashHandler
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.endWork
import testsupport.resetStatics
import vpn.ForegroundState

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test fun startClearsPendingAndSetsUpTheApp() {
        resetStatics()
        // The default handler is process-wide, so it is saved here and restored in finally, or the
        // CrashHandler would stay installed for later tests.
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("belvonix_start", 0)
        prefs.edit().putBoolean("pending", true).commit()
        try {
            val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertFalse(prefs.getBoolean("pending", true))
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
            assertEquals(1, ForegroundState.callback!!.kind)
            assertSame(a, a.plugin.activity)
            endWork(a.plugin)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(prev)
        }
    }
}
