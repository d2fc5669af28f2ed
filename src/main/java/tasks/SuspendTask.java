/*
 * Base of the coroutine bodies in app.tunnel.stats. Like a Kotlin suspend lambda, a body is a
 * continuation whose create() makes a fresh copy for each start, so kotlinx.coroutines can launch
 * and resume it; the bodies implement Function2 themselves.
 */
package tasks;

import kotlin.coroutines.Continuation;

public abstract class SuspendTask extends ContinuationTask {
    protected SuspendTask(Continuation continuation) {
        super(continuation);
    }
}
