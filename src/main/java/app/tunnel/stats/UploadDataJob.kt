/*
 * Works like DownloadDataJob but calls b instead of a on the object returned by c, sending that
 * value or any failure through the handle.
 */
package app.tunnel.stats

import android.util.Log
import channel.TunnelHandle
import com.wireguard.android.backend.GoBackend

class UploadDataJob(
    private val service: TunnelService,
    private val callback: TunnelHandle
) {
    suspend operator fun invoke() {
        try {
            val backend = service.awaitBackend() as GoBackend

            val uploadData = backend.getStatistics(service.configFor(service.tunnelName)).txBytes()
            service.sendResult(callback, uploadData)
        } catch (e: Throwable) {
            // Any failure is logged and reported back through the callback.
            Log.e(service.logTag, "getUploadData - ERROR - " + e.message)
            // If the exception has no message, the text "null" is sent.
            service.sendError(e.message.toString(), callback)
        }
    }
}
