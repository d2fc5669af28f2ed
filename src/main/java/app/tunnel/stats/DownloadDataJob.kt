/*
 * Awaits the service's backend, reads one value for the current tunnel's config and returns it
 * through the handle; any failure goes to the same handle.
 */
package app.tunnel.stats

import android.util.Log
import channel.TunnelHandle
import com.wireguard.android.backend.GoBackend

class DownloadDataJob(
    private val service: TunnelService,
    private val callback: TunnelHandle
) {
    suspend operator fun invoke() {
        try {
            // A backend other than GoBackend fails this cast and is reported as an error.
            val backend = service.awaitBackend() as GoBackend

            val downloadData = backend.getStatistics(service.configFor(service.tunnelName)).rxBytes()
            service.sendResult(callback, downloadData)
        } catch (e: Throwable) {
            // Any failure is logged and reported back through the callback.
            Log.e(service.logTag, "getDownloadData - ERROR - " + e.message)
            service.sendError(e.message.toString(), callback)
        }
    }
}
