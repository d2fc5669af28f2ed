/*
 * Uncaught-exception handler that first saves a "crash" report, made of the throwable's
 * description plus the thread name and stack trace, then passes the same thread and throwable to
 * the handler it replaced.
 */
package app.belvonix.background;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final Context context;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.defaultHandler = defaultHandler;
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Context context = this.context;
        CrashReporter reporter = CrashReporter.INSTANCE;
        // Any failure while building or saving the report is caught and dropped, so the previous
        // handler below is always reached.
        try {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String stackTrace = stringWriter.toString();
            Objects.requireNonNull(context);
            reporter.saveReport(context, "crash", CrashReporter.describeThrowable(throwable), "Thread: " + thread.getName() + "\n\n" + stackTrace);
        } catch (Throwable error) {
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        // With no previous handler, nothing else runs after the report is saved.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
