/*
 * Runs tasks on a ThreadPoolExecutor that wraps each submitted Runnable in a PriorityRunnable
 * built around a TaskContext. The context carries the pool's interceptor and listener. execute
 * gets a context through a thread-local, stores the runnable in it, hands the wrapper to the base
 * executor, then clears the thread-local so the next call starts from a fresh context. The nested
 * builder supplies defaults, clamps the thread priority and fills in a name prefix and a bounded
 * queue before calling the private constructor. A task the executor refuses is dropped without an
 * exception, because the pool uses DiscardPolicy.
 */
package com.ixtavio.cmn.an.prioritypool;

import android.text.TextUtils;

import com.ixtavio.cmn.an.tp.callback.ExecutionListener;
import com.ixtavio.cmn.an.tp.callback.TaskDefaults;
import com.ixtavio.cmn.an.tp.callback.TaskInterceptor;
import com.ixtavio.cmn.an.tp.task.PriorityRunnable;
import com.ixtavio.cmn.an.tp.task.NamedThreadFactory;
import com.ixtavio.cmn.an.tp.task.TaskContext;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 带优先级的线程池,支持任务拦截器和执行监听器
 *
 */
public final class PriorityThreadPool extends ThreadPoolExecutor {

    private TaskInterceptor interceptor;
    private ExecutionListener listener;
    /**
     * Holds a context only for the length of one execute call on the calling thread; clearContext
     * empties it again straight after submission.
     */
    private ThreadLocal<TaskContext> currentContext = new ThreadLocal<TaskContext>();

    /**
     * Returns the calling thread's pending context, or creates one seeded with this pool's
     * listener, interceptor and the default extra value. Because execute clears the slot after
     * each call, every execute gets its own context object.
     */
    private synchronized TaskContext obtainContext() {
        TaskContext context = currentContext.get();
        if (context == null) {
            context = new TaskContext();
            context.listener = listener;
            context.interceptor = interceptor;
            context.extra = TaskDefaults.EXTRA;
            currentContext.set(context);
        }
        return context;
    }

    private PriorityThreadPool(int corePoolSize, int maxPoolSize, long keepAliveMillis, TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue, int priority, String namePrefix, TaskInterceptor interceptor, ExecutionListener listener) {
        // Threads come from the tp.task NamedThreadFactory, which is given the prefix and
        // priority. With DiscardPolicy, a task that arrives when the queue is full and maxPoolSize
        // threads are busy is dropped, and execute returns normally.
        super(corePoolSize, maxPoolSize, keepAliveMillis, timeUnit, blockingQueue, new NamedThreadFactory(namePrefix, priority), new DiscardPolicy());
        this.interceptor = interceptor;
        this.listener = listener;
    }

    @Override
    public final void execute(Runnable runnable) {
        TaskContext context = obtainContext();
        // The runnable must be in the context before the wrapper is built from it.
        context.runnable = runnable;
        super.execute(new PriorityRunnable(context));
        // Without this reset, the next execute on this thread would reuse the same context and
        // overwrite the runnable of a task that is still queued.
        clearContext();
    }

    private synchronized void clearContext() {
        currentContext.set((TaskContext) null);
    }

    public static final class PriorityThreadPoolBuilder {

        private static short[] encoded = {7137, 7151, 7148, 7133, 7158, 7146, 7152, 7143, 7139, 7142, 7160, 7158, 7157,
                7108, 7151, 7155, 7145, 7166, 7162, 7167};

        /**
         * These defaults apply whenever the matching with-method is not called: 3 core threads, 5
         * at most, 60 s keep-alive.
         */
        private int corePoolSize = 3;
        private int maxPoolSize = 5;
        /**
         * Read only when build has no queue from withQueue.
         */
        private int queueCapacity = 128;
        private int keepAliveMillis = 60000;
        private String threadNamePrefix;
        private int threadPriority;
        private BlockingQueue<Runnable> queue;
        private TaskInterceptor interceptor;
        private ExecutionListener listener;

        public PriorityThreadPoolBuilder() {
            // The default prefix comes from entries 0 to 9 of the table.
            this.threadNamePrefix = decode(0, 10, 7042);
            this.threadPriority = 5;
        }

        public final PriorityThreadPoolBuilder withQueue(BlockingQueue<Runnable> queue) {
            this.queue = queue;
            return this;
        }

        public final PriorityThreadPool build() {
            // Clamps the priority to Thread's valid range of 1 to 10. For example, 0 becomes 1, 12
            // becomes 10, and 5 stays 5.
            this.threadPriority = Math.max(1, Math.min(10, this.threadPriority));
            // A null or empty prefix, for example from withThreadNamePrefix(null), is replaced by
            // entries 10 to 19 of the table.
            this.threadNamePrefix = TextUtils.isEmpty(this.threadNamePrefix) ? decode(10, 20, 7067) : this.threadNamePrefix;
            if (this.queue == null) {
                // This queue is bounded, so the base executor starts threads beyond corePoolSize
                // only after 128 tasks are waiting.
                this.queue = new LinkedBlockingQueue(this.queueCapacity);
            }

            return new PriorityThreadPool(this.corePoolSize, this.maxPoolSize, (long) this.keepAliveMillis, TimeUnit.MILLISECONDS, this.queue, this.threadPriority, this.threadNamePrefix, this.interceptor, this.listener);
        }

        public final PriorityThreadPoolBuilder withMaxPoolSize(int maxPoolSize) {
            this.maxPoolSize = maxPoolSize;
            return this;
        }

        public final PriorityThreadPoolBuilder withThreadNamePrefix(String threadNamePrefix) {
            this.threadNamePrefix = threadNamePrefix;
            return this;
        }

        public final PriorityThreadPoolBuilder withCorePoolSize(int corePoolSize) {
            this.corePoolSize = corePoolSize;
            return this;
        }

        public final PriorityThreadPoolBuilder withKeepAliveMillis(int keepAliveMillis) {
            this.keepAliveMillis = keepAliveMillis;
            return this;
        }

        /**
         * XORs each table entry from offset up to, but not including, lenght with salt. The result
         * therefore has lenght - offset characters; (0, 10) gives 10. A range outside the table
         * throws ArrayIndexOutOfBoundsException.
         */
        private static String decode(int offset, int lenght, int salt) {
            char[] chars = new char[lenght - offset];

            for (int i = 0; i < lenght - offset; ++i) {
                chars[i] = (char) (encoded[offset + i] ^ salt);
            }

            return new String(chars);
        }
    }
}
