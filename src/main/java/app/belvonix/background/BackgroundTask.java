/*
 * Runnable that dispatches on an integer kind to one of several unrelated jobs, each casting the
 * shared target to the type that job expects. Kind 0 runs a service's auto-connect, reports any
 * failure through CrashReporter, then stops the service. Kind 2 builds emoji metadata and passes
 * either the result or the failure to a callback guarded by a lock. The other kinds clear a start
 * flag, push network capabilities, emit lifecycle events or make single calls. Each instance does
 * one job and keeps no state between runs.
 */
package app.belvonix.background;

import emoji.FontLoader;

import emoji.MetadataRepo;

import font.FontInfo;

import font.TypefaceCompat;

import android.app.Service;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Trace;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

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

    public BackgroundTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AutoConnectService autoConnectService = (AutoConnectService) target;
                Object result;
                // autoConnect() is wrapped in a Result so that any Throwable, errors included, is
                // captured instead of escaping run(), and the service is still stopped below.
                try {
                    autoConnectService.autoConnect();
                    result = Result.constructor_impl(Unit.INSTANCE);
                } catch (Throwable error) {
                    result = Result.constructor_impl(ResultKt.createFailure(error));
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
                autoConnectService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                autoConnectService.stopSelf();
                return;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) target;
                // apply() writes the cleared pending flag asynchronously, so this branch returns
                // without waiting for the write to reach storage.
                mainActivity.getSharedPreferences("belvonix_start", Context.MODE_PRIVATE).edit().putBoolean("pending", false).apply();
                return;
            }
            case 2: {
                // Loads the emoji font and passes the metadata (or the failure) to the waiting callback.
                FontLoader loader = (FontLoader) target;
                // If callback is null under the lock, nothing would receive the outcome, so all
                // work is skipped and cleanUp() is not called.
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                Throwable failure;
                try {
                    FontInfo fontInfo = loader.fetchFonts();
                    int resultCode = fontInfo.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any non-zero code becomes a RuntimeException that the outer catch sends to
                    // onFailed. Every error therefore reaches the callback through one failure path.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadataRepo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.context;
                        FontInfo[] fonts = new FontInfo[]{fontInfo};
                        Trace.beginSection(font.TypefaceCompatUtil.sectionName("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        // Each beginSection has its endSection in a finally block, so the nested
                        // trace sections stay balanced even when creation throws.
                        try {
                            typeface = TypefaceCompat.INSTANCE.createFromFontInfo(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = font.TypefaceCompatUtil.mmap(loader.context, fontInfo.file);
                        // Both the typeface and the mapped buffer are required; if either is null,
                        // the same failure path is taken.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new MetadataRepo(typeface, emoji.FontHeader.numTables(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // callback is read again under the lock, not taken from the earlier check, so a
                    // null set while the work ran is honoured and onLoaded is skipped.
                    synchronized (loader.lock) {
                        emoji.LoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    // cleanUp() runs after both outcomes: here on success, again below after the
                    // failure callback.
                    loader.cleanUp();
                    return;
                } catch (Throwable error) {
                    failure = error;
                }
                synchronized (loader.lock) {
                    emoji.LoaderCallback callback = loader.callback;
                    if (callback != null) {
                        callback.onFailed(failure);
                    }
                }
                loader.cleanUp();
                return;
            }
            case 3: {
                connectivity.NetworkListener networkCallback = (connectivity.NetworkListener) target;
                Emitter sink = networkCallback.events;
                ConnectivityManager connectivityManager = (ConnectivityManager) networkCallback.connectivity.connectivityManager;
                // Reads the capabilities of whichever network is active when the task runs,
                // converts them with TransportNames.of and passes the result to sink.emit.
                sink.emit(connectivity.TransportNames.of(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())));
                return;
            }
            case 4: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
                LifecycleRegistry registry = owner.registry;
                boolean noneResumed = owner.resumedCounter == 0;
                Lifecycle.Event stopEvent = Lifecycle.Event.ON_STOP;
                Lifecycle.Event pauseEvent = Lifecycle.Event.ON_PAUSE;
                // ON_PAUSE goes out only while no activity is resumed, and sets pauseSent so that the
                // stop check below can follow.
                if (noneResumed) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(pauseEvent);
                }
                // ON_STOP needs no started activity and pauseSent set, so it is never sent before a
                // pause dispatch; stopSent records that the stop was sent.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(stopEvent);
                    owner.stopSent = true;
                    return;
                }
                return;
            }
            case 5:
                ((flutter.FlutterEngineHolder) target).loader.flutterJNI.prefetchDefaultFontManager();
                return;
            default:
                ((io.flutter.plugin.platform.k) target).c(false);
                return;
        }
    }
}
