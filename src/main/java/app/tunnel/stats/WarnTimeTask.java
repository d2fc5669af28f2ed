/*
 * Runnable, posted by NotificationTask, that shows the free-time warning notice with id 102. It
 * passes the remaining seconds along with fallback text that contains @time.
 */
package app.tunnel.stats;

import ralrolix.group.wireguard_flutter.VpnForegroundService;

/**
 * Zobrazí upozornění, že volný čas brzy vyprší, pokud odpočet volného času
 * ({@link VpnForegroundService#freeTimerActive}) stále běží.
 */
public final class WarnTimeTask implements Runnable {

    public final VpnForegroundService service;

    public final long remainingSeconds;

    public WarnTimeTask(VpnForegroundService service, long remainingSeconds) {
        this.service = service;
        this.remainingSeconds = remainingSeconds;
    }

    @Override
    public final void run() {
        // Checked again when the task runs, because mode 1 of NotificationTask may have ended free
        // time between the post and this run.
        if (service.freeTimerActive) {
            service.showTimeNotification(102, "warnTitle", "Free time almost over", "warnText", "About @time left.", remainingSeconds);
        }
    }
}
