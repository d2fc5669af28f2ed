/*
 * Continuation that keeps the result it is resumed with and passes itself back into
 * TunnelService.prepareHelper.
 */
package app.tunnel.stats;

import support.TunnelHelper;
import kotlin.coroutines.Continuation;
import tasks.ContinuationTask;

public final class ManagerContinuation extends ContinuationTask {
    public TunnelHelper helper;
    public Object result;
    public int flags;
    public final TunnelService manager;
    public int label;

    public ManagerContinuation(TunnelService tunnelService, Continuation continuation) {
        super(continuation);
        this.manager = tunnelService;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The result is stored before the highest bit of flags is set, and both happen before
        // prepareHelper receives this object.
        this.flags |= Integer.MIN_VALUE;
        return TunnelService.prepareHelper(this.manager, this);
    }
}
