// Stand-in for the profile installer's direct executor (obfuscated V.d_2): runs tasks on the calling thread.
package V;

import java.util.concurrent.Executor;

public final class d_2 implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
