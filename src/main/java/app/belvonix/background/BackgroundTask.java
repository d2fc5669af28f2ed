/*
 * Runnable that dispatches on an integer kind to one of several unrelated jobs, each casting the
 * shared target to the type that job expects. Kind 0 runs a service's auto-connect, reports any
 * failure through CrashReporter, then stops the service. Kind 2 builds emoji metadata and passes
 * either the result or the failure to a callback guarded by a lock. The other kinds clear a start
 * flag, push network capabilities, emit lifecycle events or make single calls. Each instance does
 * one job and keeps no state between runs.
 */
package app.belvonix.background;

import A.h_2;

import D2.u_2;

import E.k;

import O.r_2;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Trace;
import android.util.Log;

import androidx.lifecycle.j_2;
import androidx.lifecycle.s_2;
import androidx.lifecycle.y_2;

import com.belvonix.app.AutoConnectService;
import com.belvonix.app.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.MappedByteBuffer;

import tasks.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import events.Emitter;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(); any value other than 0 to 5, including negatives, falls through
     * to the default branch.
     */
    public final int kind;
    /**
     * Must have the type that the chosen branch casts to, for example an AutoConnectService for
     * kind 0; any other type makes run() throw ClassCastException.
     */
    public final Object target;

    public BackgroundTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0: {
                AutoConnectService autoConnectService = (AutoConnectService) obj;
                Object result;
                // autoConnect() is wrapped in a Result so that any Throwable, errors included, is
                // captured instead of escaping run(), and the service is still stopped below.
                try {
                    autoConnectService.autoConnect();
                    result = Result.constructor_impl(Unit.INSTANCE);
                } catch (Throwable th) {
                    result = Result.constructor_impl(ResultKt.createFailure(th));
                }
                Throwable failure = Result.exceptionOrNull_impl(result);
                if (failure != null) {
                    Log.w("BelvoNix", "Auto-connect failed: " + failure.getMessage());
                    CrashReporter reporter = CrashReporter.INSTANCE;
                    // The message names the exception class and its message, for example
                    // "Auto-connect at start: IOException: timeout", while the full stack trace
                    // goes into the separate trace argument.
                    String message = "Auto-connect at start: " + failure.getClass().getSimpleName() + ": " + failure.getMessage();
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    failure.printStackTrace(printWriter);
                    printWriter.flush();
                    String stackTrace = stringWriter.toString();
                    reporter.saveReport(autoConnectService, "app error", message, stackTrace);
                    Context applicationContext = autoConnectService.getApplicationContext();
                    // Send the saved report in the background.
                    CrashReporter.executor.execute(new ContextTask(applicationContext, 1));
                }
                // Runs after both success and failure, so the service always leaves the foreground
                // and ends after a single auto-connect attempt.
                autoConnectService.stopForeground(1);
                autoConnectService.stopSelf();
                return;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) obj;
                // apply() writes the cleared pending flag asynchronously, so this branch returns
                // without waiting for the write to reach storage.
                mainActivity.getSharedPreferences("belvonix_start", 0).edit().putBoolean("pending", false).apply();
                return;
            }
            case 2: {
                // Loads the emoji font and passes the metadata (or the failure) to the waiting callback.
                r_2 loader = (r_2) obj;
                // If m is already null under the lock i, nothing would receive the outcome, so all
                // work is skipped and a() is not called.
                synchronized (loader.i) {
                    if (loader.m == null) {
                        return;
                    }
                }
                Throwable failure;
                try {
                    k fontInfo = loader.b();
                    int resultCode = fontInfo.f;
                    if (resultCode == 2) {
                        synchronized (loader.i) {
                        }
                    }
                    // Any non-zero code becomes a RuntimeException that the outer catch sends to
                    // P. Every error therefore reaches the callback through one failure path.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    u_2 metadataRepo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.f;
                        k[] fonts = new k[]{fontInfo};
                        Trace.beginSection(a.a_2.d0("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        // Each beginSection has its endSection in a finally block, so the nested
                        // trace sections stay balanced even when creation throws.
                        try {
                            typeface = h_2.a_3.s(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = a.a_2.O(loader.f, fontInfo.a);
                        // Both the typeface and the mapped buffer are required; if either is null,
                        // the same failure path is taken.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new u_2(typeface, a1.e.Y(buffer));
                        } finally {
                            int traceState = D.c_2.a;
                            Trace.endSection();
                        }
                    } finally {
                        int traceState = D.c_2.a;
                        Trace.endSection();
                    }
                    // m is read again under the lock instead of reusing the earlier check, so a
                    // null set while the work ran is honoured and Q is skipped.
                    synchronized (loader.i) {
                        a.a_2 callback = loader.m;
                        if (callback != null) {
                            callback.Q(metadataRepo);
                        }
                    }
                    // a() runs after both outcomes: here on success, and again below after the
                    // failure callback.
                    loader.a();
                    return;
                } catch (Throwable th) {
                    failure = th;
                }
                synchronized (loader.i) {
                    a.a_2 callback = loader.m;
                    if (callback != null) {
                        callback.P(failure);
                    }
                }
                loader.a();
                return;
            }
            case 3: {
                S0.c_2 networkCallback = (S0.c_2) obj;
                Emitter sink = networkCallback.b;
                ConnectivityManager connectivityManager = (ConnectivityManager) networkCallback.a.g;
                // Reads the capabilities of whichever network is active when the task runs,
                // converts them with U and passes the result to sink.emit.
                sink.emit(A.g_2.U(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())));
                return;
            }
            case 4: {
                y_2 owner = (y_2) obj;
                s_2 registry = owner.k;
                boolean noneResumed = owner.g == 0;
                j_2 stopEvent = j_2.ON_STOP;
                j_2 pauseEvent = j_2.ON_PAUSE;
                // ON_PAUSE is dispatched only when g is 0, and doing so sets h so that the stop
                // check below can follow.
                if (noneResumed) {
                    owner.h = true;
                    registry.e(pauseEvent);
                }
                // ON_STOP needs f to be 0 and h to be set, so it is never sent before a pause
                // dispatch; i records that the stop was sent.
                if (owner.f == 0 && owner.h) {
                    registry.e(stopEvent);
                    owner.i = true;
                    return;
                }
                return;
            }
            case 5:
                ((h1.a_2) obj).b.f.prefetchDefaultFontManager();
                return;
            default:
                ((io.flutter.plugin.platform.k) obj).c(false);
                return;
        }
    }
}
