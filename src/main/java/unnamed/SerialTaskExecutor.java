package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs commands on executor one at a time, in the order given. Each command is wrapped in a kind 0
 * TaskRunnable, which calls scheduleNext when it finishes, even if it throws.
 */
public final class SerialTaskExecutor implements Executor {
    public final Executor executor;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    /**
     * The task handed to executor and not yet finished, or null when idle.
     */
    public Runnable active;

    public SerialTaskExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public final synchronized void execute(Runnable command) {
        tasks.add(new TaskRunnable(this, 0, command));
        if (active == null) {
            scheduleNext();
        }
    }

    public final synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
