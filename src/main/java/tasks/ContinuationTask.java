/*
 * Base of the hand-written continuations in app.tunnel.stats: Kotlin's ContinuationImpl, which
 * resumes invokeSuspend with the result and passes it on to the completion.
 */
package tasks;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class ContinuationTask extends ContinuationImpl {
    protected ContinuationTask(Continuation continuation) {
        super(continuation);
    }
}
