/*
 * Runnable whose mode selects one of four jobs on a VpnForegroundService. Modes 0 and 2 call
 * stopSelf. Mode 1 ends an active free-time period, swaps the warning notification for an upgrade
 * notice and hands cleanup to the service executor, which later posts mode 2. Any other mode
 * samples the tunnel byte counters and builds a speed line, followed by either the free time left
 * or the time connected, and posts it through UiTask. That default path also posts mode 1 when
 * free time reaches zero, and WarnTimeTask once when the warning threshold is crossed.
 */
package app.tunnel.stats;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.wireguard.android.backend.GoBackend;

import java.util.Locale;
import java.util.concurrent.Executor;

import config.TunnelConfig;
import ralrolix.group.wireguard_flutter.VpnForegroundService;
import runnables.UiTask;
import statistics.TunnelStats;
import vpn.EventChannelHandler;

/**
 * Úloha služby na popředí podle režimu: 0 a 2 službu ukončí, 1 ukončí volný čas
 * a zobrazí výzvu k upgradu, ostatní režimy aktualizují text notifikace o rychlost
 * přenosu a zbývající volný čas nebo dobu připojení.
 */
public final class NotificationTask implements Runnable {

    public final int mode;

    public final VpnForegroundService service;

    public NotificationTask(VpnForegroundService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {

        switch(this.mode) {
            case 0: {
                service.stopSelf();
                break;
            }

            case 1: {
                // Clearing freeTimerActive here makes mode 1 act only once; a later mode 1 run
                // finds the flag false and does nothing.
                if (service.freeTimerActive) {
                    service.freeTimerActive = false;
                    // Removes any pending posts of statsUpdater from the handler.
                    service.handler.removeCallbacks(service.statsUpdater);
                    // The default branch treats a freeTimeEnd of zero as no limit, so later
                    // updates show time connected instead of time left.
                    TunnelService.freeTimeEnd = 0L;

                    NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
                    if (notificationManager != null) {
                        // Removes the warning notice that WarnTimeTask shows under the same id,
                        // 102.
                        notificationManager.cancel(102);
                    }
                    service.showTimeNotification(103, "upTitle", "Free time used up", "upText", "Upgrade for unlimited VPN time.", 0L);

                    Context applicationContext = service.getApplicationContext();
                    Executor executor = service.executor;
                    // Cleanup runs on the executor; ContextCleanupTask then posts mode 2 back to
                    // the handler to stop the service.
                    executor.execute(new ContextCleanupTask(applicationContext, service));
                }
                break;
            }

            case 2: {
                service.stopSelf();
                break;
            }

            default: {
                String text;

                // The speeds stay 0.0 when the backend or tunnel is missing, on the first sample
                // and after a failure, so the line then shows 0.0 KB/s both ways.
                double downloadSpeed = 0.0;
                double uploadSpeed = 0.0;
                GoBackend backend = TunnelService.backend;
                TunnelConfig tunnelConfig = TunnelService.tunnel;
                if (backend != null && tunnelConfig != null) {
                    try {
                        TunnelStats stats = backend.getStatistics(tunnelConfig);
                        long currentTime = SystemClock.elapsedRealtime();
                        // Speed is computed only with an earlier sample and a strictly later time,
                        // which also keeps timeDiff above zero; the first pass only records the
                        // baseline.
                        if (service.lastSampleTime != 0 && currentTime > service.lastSampleTime) {
                            // elapsedRealtime counts milliseconds monotonically, so dividing by
                            // 1000.0 gives seconds; samples 2000 ms apart give 2.0.
                            double timeDiff = (currentTime - service.lastSampleTime) / 1000.0;

                            // Clamped at 0, so a counter lower than the last sample gives zero
                            // speed rather than a negative one. For example, 1,048,576 new bytes
                            // over 2.0 s is 524,288 B/s, shown as 512.0 KB/s.
                            long rxDiff = Math.max(0, stats.rxBytes() - service.lastRx);
                            downloadSpeed = rxDiff / timeDiff;

                            long txDiff = Math.max(0, stats.txBytes() - service.lastTx);
                            uploadSpeed = txDiff / timeDiff;
                        }

                        // The baseline moves forward even when no speed was computed, so the next
                        // pass measures from this sample.
                        service.lastRx = stats.rxBytes();
                        service.lastTx = stats.txBytes();
                        service.lastSampleTime = currentTime;
                    } catch (Exception e) {
                        // On failure it only logs: the text still goes out with zero speeds, and
                        // the previous baseline stays in place.
                        Log.w("NVPN", "Notification stats: " + e.getMessage());
                    }
                }

                // Locale.ROOT keeps the decimal separator a dot; upload comes first, then
                // download, both in KB/s.
                text = String.format(Locale.ROOT,
                        "\u2191 %.1f KB/s | \u2193 %.1f KB/s",
                        uploadSpeed / 1024.0, downloadSpeed / 1024.0);

                long freeTimeEnd = TunnelService.freeTimeEnd;

                if (freeTimeEnd > 0) {
                    // Adding 999 before dividing rounds up, so 1 ms left still counts as 1 s and
                    // zero is reached only once the end time has passed. For example, 4,500 ms
                    // left gives (4500 + 999) / 1000 = 5.
                    long secondsLeft = Math.max(0L, (freeTimeEnd - SystemClock.elapsedRealtime() + 999) / 1000);
                    if (secondsLeft == 0) {
                        service.handler.post(new NotificationTask(service, 1));
                    } else if (!TunnelService.warned && TunnelService.warnThreshold > 0 && secondsLeft <= TunnelService.warnThreshold) {
                        TunnelService.warned = true;
                        service.handler.post(new WarnTimeTask(service, secondsLeft));
                    }
                    // Falls back to a built-in English template when texts has no left entry;
                    // @time is replaced with the formatted seconds left.
                    String template = EventChannelHandler.texts.get("left");
                    if (template == null) {
                        template = "Free time left @time";
                    }
                    text = template.replace("@time", VpnForegroundService.formatTime(secondsLeft)) + " | " + text;
                } else {
                    // With no limit, the suffix is wall-clock time since startTime in whole
                    // seconds.
                    text = text + " | " + VpnForegroundService.formatTime((System.currentTimeMillis() - service.startTime) / 1000);
                }

                // The finished text goes to UiTask through the service handler instead of being
                // applied on this thread.
                service.handler.post(new UiTask(1, service, text));
            }
        }

    }
}
