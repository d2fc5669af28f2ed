/*
 * Runnable with two modes, chosen by which constructor is used. Both modes reset StateBase for the
 * given context and then post a NotificationTask to the service handler to stop the service; mode
 * 0 first runs ForegroundState.callback with that context. NotificationTask hands mode 1 to the
 * service executor when free time runs out, and mode 1 posts NotificationTask mode 2, while mode 0
 * posts mode 0.
 */
package app.tunnel.stats;

import android.content.Context;

import app.belvonix.background.ContextFunction;
import core.StateBase;

import kotlin.jvm.internal.Intrinsics;

import ralrolix.group.wireguard_flutter.VpnForegroundService;
import vpn.ForegroundState;

/**
 * Uvolní prostředky VPN v daném kontextu a poté na hlavním vlákně ukončí službu.
 * V režimu 0 se předtím ještě zavolá {@link ForegroundState#callback}.
 */
public final class ContextCleanupTask implements Runnable {

    /**
     * Either 0 or 1, fixed by the constructor; only the order of the two arguments tells the
     * constructors apart.
     */
    public final int mode;

    public final Context context;
    public final VpnForegroundService service;

    /**
     * Context first selects mode 1: reset and stop, with no callback.
     */
    public ContextCleanupTask(Context context, VpnForegroundService service) {
        this.mode = 1;
        this.context = context;
        this.service = service;
    }
    /**
     * Service first selects mode 0: the callback runs before the reset and stop.
     */
    public ContextCleanupTask(VpnForegroundService service, Context context) {
        this.mode = 0;
        this.service = service;
        this.context = context;
    }

    @Override
    public final void run() {

        switch(this.mode) {
            case 0: {
                // An exception from the callback is caught here, so the reset and the stop below
                // still happen.
                try {
                    ContextFunction callback = ForegroundState.callback;
                    if (callback != null) {
                        Intrinsics.checkNotNull(context);
                        callback.invoke(context);
                    }
                } catch (Throwable error) {
                }
                Intrinsics.checkNotNull(context);
                // checkNotNull throws when context is null, so in that case neither the reset nor
                // the stop post happens.
                StateBase.reset(context);
                // The cleanup runs on whatever thread runs this task, while stopSelf is posted
                // back to the service handler so it runs after the reset.
                service.handler.post(new NotificationTask(service, 0));
                break;
            }

            case 1: {
                Intrinsics.checkNotNull(context);
                StateBase.reset(context);
                // Mode 2 of NotificationTask calls stopSelf, just as mode 0 does in the other
                // branch.
                service.handler.post(new NotificationTask(service, 2));
            }
        }

    }
}
