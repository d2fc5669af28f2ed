/*
 * Waits for the backend: the plugin creates it in the background when it attaches, and work that
 * needs it suspends in await() until then.
 */
package support

import com.wireguard.android.backend.GoBackend
import kotlinx.coroutines.CompletableDeferred

class TunnelHelper {
    private val ready = CompletableDeferred<GoBackend>()

    fun complete(backend: GoBackend) {
        ready.complete(backend)
    }

    suspend fun await(): GoBackend = ready.await()
}
