package fusion.mj.communal.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's one background thread pool.
 */
public class TaskRunner {

    private static final TaskRunner INSTANCE = new TaskRunner();

    private final ExecutorService executor;

    private TaskRunner() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "fusion-task-" + count.incrementAndGet());
                // daemon, so a waiting pool never keeps the process alive
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
