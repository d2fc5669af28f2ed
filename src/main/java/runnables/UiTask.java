/*
 * Main-thread step of a notification update. Kind 1 replaces the VPN notification (id 101) with one
 * showing the given text, while the service's loop runs.
 */
package runnables;

import android.app.NotificationManager;

import ralrolix.group.wireguard_flutter.VpnForegroundService;

public final class UiTask implements Runnable {
    public final int kind;
    public final VpnForegroundService service;
    public final String text;

    public UiTask(int kind, VpnForegroundService service, String text) {
        this.kind = kind;
        this.service = service;
        this.text = text;
    }

    @Override
    public void run() {
        // Once the service has stopped its loop, a tick that was under way posts nothing.
        if (kind == 1 && service.isRunning) {
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.notify(101, service.buildNotification(text));
            }
        }
    }
}
