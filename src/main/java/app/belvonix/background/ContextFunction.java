/*
 * Function object whose invoke() dispatches on an integer kind. Most kinds are small conversions, while
 * kind 1 checks the stored session token with checkSession and shuts the tunnel down when the
 * session ends or checks keep failing. Its failure count lives in the static api.SessionCheck.failedChecks,
 * so it carries over between calls. Kind 1 may sleep, which blocks whatever thread calls invoke().
 */
package app.belvonix.background;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import api.SessionStatus;

import tasks.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import ralrolix.group.wireguard_flutter.VpnForegroundService;

import vpn.TunnelManager;

public final class ContextFunction implements Function1 {
    public final int kind;

    public ContextFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0: {
                MatchResult match = (MatchResult) argument;
                String group = match.getValue();
                return group;
            }
            case 1: {
                Context context = (Context) argument;
                // Nothing is checked unless a tunnel is active. The token comes from the session
                // preferences first and falls back to the auto preferences; with neither, the call
                // just returns Unit.
                if (TunnelManager.isActive()) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("belvonix_session", Context.MODE_PRIVATE);
                    String reason = null;
                    String token = sharedPreferences.getString("token", null);
                    if (token != null || (token = context.getSharedPreferences("belvonix_auto", Context.MODE_PRIVATE).getString("token", null)) != null) {
                        String baseUrl = StringsKt.trimEnd(System.getProperty("vpn.session.url", ""), new char[]{'/'});
                        // An empty base URL skips the check entirely and leaves the failure count
                        // unchanged.
                        if (baseUrl.length() != 0) {
                            Object result;
                            try {
                                result = Result.constructor_impl(api.SessionCheck.checkSession(baseUrl, token, true));
                            } catch (Throwable error) {
                                result = Result.constructor_impl(ResultKt.createFailure(error));
                            }
                            // A failed check becomes a null status, which is handled as a failure
                            // below.
                            SessionStatus status = (SessionStatus) (Result.isFailure_impl(result) ? null : result);
                            if (status != null) {
                                // Any successful answer resets the failure count; the tunnel is
                                // stopped only when getDisconnectReason returns a reason for the
                                // status.
                                api.SessionCheck.failedChecks = 0;
                                String disconnectReason = api.SessionCheck.getDisconnectReason(status);
                                if (disconnectReason != null) {
                                    TunnelManager.stopTunnel(context);
                                    context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), VpnForegroundService.class));
                                    api.SessionCheck.notifyDisconnected(context, disconnectReason);
                                }
                            } else {
                                api.SessionCheck.failedChecks++;
                                // From the second consecutive failure on, a reset is considered
                                // only if the tunnel has been connected for at least 200000 ms and
                                // shouldResetTunnel agrees; otherwise the count is kept and keeps
                                // growing. For example, a tunnel connected 150 s ago gives 150000
                                // < 200000, so nothing happens.
                                if (api.SessionCheck.failedChecks >= 2) {
                                    long connectedSince = TunnelManager.getConnectedSince();
                                    if (connectedSince > 0 && System.currentTimeMillis() - connectedSince >= 200000 ? vpn.NetworkCheck.shouldResetTunnel(context) : false) {
                                        api.SessionCheck.failedChecks = 0;
                                        TunnelManager.stopTunnel(context);
                                        context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), VpnForegroundService.class));
                                        // Retry the check a few times after the tunnel is down.
                                        for (int attempt = 0; attempt < 2; attempt++) {
                                            // Each of the two retries first sleeps 3 s, so the
                                            // loop blocks for up to 6 s plus two checks. The first
                                            // answer that comes back ends the loop, even when it
                                            // yields no reason.
                                            SystemClock.sleep(3000L);
                                            Object retryResult;
                                            try {
                                                retryResult = Result.constructor_impl(api.SessionCheck.checkSession(baseUrl, token, false));
                                            } catch (Throwable error) {
                                                retryResult = Result.constructor_impl(ResultKt.createFailure(error));
                                            }
                                            if (Result.isFailure_impl(retryResult)) {
                                                retryResult = null;
                                            }
                                            SessionStatus retryStatus = (SessionStatus) retryResult;
                                            if (retryStatus != null) {
                                                reason = api.SessionCheck.getDisconnectReason(retryStatus);
                                                break;
                                            }
                                        }
                                        // When no retry yields a reason, "lost" is reported; this
                                        // covers both failed retries and a retry whose status has
                                        // no disconnect reason.
                                        api.SessionCheck.notifyDisconnected(context, reason == null ? "lost" : reason);
                                    }
                                }
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Context context = (Context) argument;
                api.SessionCheck.refresh(context);
                return Unit.INSTANCE;
            }
            case 3: {
                Sequence sequence = (Sequence) argument;
                return sequence.iterator();
            }
            case 4:
                return argument;
            default:
                // The default kind returns TRUE only for null and FALSE for anything else.
                if (argument != null) {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
        }
    }
}
