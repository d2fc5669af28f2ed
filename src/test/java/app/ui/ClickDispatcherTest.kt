/*
 * Checks three cases: ClickDispatcher kind 0 calls its ClickCallback, kind 0 does nothing when
 * that callback is null, and kind 2 calls its ClickHandler.
 */
package app.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClickDispatcherTest {
    @Test fun kindZeroCallsCallbackOthersCallHandler() {
        val seen = mutableListOf<String>()
        ClickDispatcher(0, ClickCallback { seen += "callback" }).onClick(null)
        ClickDispatcher(0, null).onClick(null)
        ClickDispatcher(2, ClickHandler { seen += "handler" }).onClick(null)
        assertEquals(listOf("callback", "handler"), seen)
    }
}
