/*
 * Runnable keyed by an integer kind that runs crash-report and startup work against a Context.
 * Kinds 0 and 1 flush saved reports. Kinds 2, 3 and 4 form a chain: 2 posts 3 on the main looper
 * after a delay, 3 hands 4 to a fresh single-worker executor, and 4 makes the final call off the
 * main thread. Any other kind invokes the callback held in ForegroundState.
 */
package app.belvonix.background;

import androidx.core.os.HandlerCompat;

import profile.ProfileInstaller;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Objects;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import vpn.ForegroundState;

public final class ContextTask implements Runnable {
    public final int kind;
    public final Context context;

    public ContextTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CrashReporter reporter = CrashReporter.INSTANCE;
                // Exit reasons are recorded before reports are sent, each step in its own try, so
                // a failure while recording does not stop the send.
                try {
                    Objects.requireNonNull(context);
                    reporter.recordExitReasons(context);
                } catch (Throwable error) {
                }
                try {
                    Objects.requireNonNull(context);
                    reporter.sendPendingReports(context);
                } catch (Throwable error) {
                }
                return;
            }
            case 1: {
                CrashReporter reporter = CrashReporter.INSTANCE;
                try {
                    Objects.requireNonNull(context);
                    reporter.sendPendingReports(context);
                } catch (Throwable error) {
                }
                return;
            }
            case 2: {
                Handler handler = Build.VERSION.SDK_INT >= 28 ? HandlerCompat.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // nextInt(1000) yields 0 to 999, so the delay is 5000 to 5999 ms; for example, a
                // draw of 250 posts kind 3 after 5250 ms.
                int jitter = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new ContextTask(context, 3), jitter + 5000);
                return;
            }
            case 3:
                // The executor has no core threads and at most one worker with zero keep-alive, so
                // kind 4 runs on a background thread that is not kept once idle.
                new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new ContextTask(context, 4));
                return;
            case 4:
                ProfileInstaller.writeProfile(context, new profile.DirectExecutor(), ProfileInstaller.diagnostics, false);
                return;
            default: {
                try {
                    ContextFunction action = ForegroundState.callback;
                    // When no callback is set, nothing runs; anything the callback throws is
                    // captured and discarded.
                    if (action != null) {
                        Objects.requireNonNull(context);
                        action.invoke(context);
                    }
                } catch (Throwable error) {
                }
                return;
            }
        }
    }

    public ContextTask(Object source, Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }
}
