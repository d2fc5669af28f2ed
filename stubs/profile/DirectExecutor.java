// Stand-in for the profile installer's direct executor: runs tasks on the calling thread.
package profile;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
