/*
 * Supplies a shared fixed-size executor whose worker threads come from a factory that records each
 * thread in a set, so isPoolThread can tell whether a given thread belongs to the pool. Each
 * thread is named with a shared prefix plus a counter that increases with every thread created.
 */
package app.image;

import org.jetbrains.annotations.NotNull;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class PoolThread extends Thread {

    static final ThreadFactory factory;

    @NotNull
    static final Executor executor;

    static final AtomicInteger counter;

    @NotNull
    static final Set<Thread> threads;

    private static final String namePrefix;

    static {
        final String name = "".intern();
        namePrefix = name;
        threads = new HashSet<>(50);
        factory = runnable -> {
            // The set's own lock guards both pruning dead threads and adding the new one, which
            // keeps the set to live threads plus the newcomer.
            synchronized (threads) {
                final Thread thread = new PoolThread(runnable);
                // drop threads that have already finished
                for (final Iterator<Thread> it = threads.iterator(); it.hasNext(); ) {
                    final Thread t = it.next();
                    if (!t.isAlive()) {
                        it.remove();
                    }
                }
                threads.add(thread);
                return thread;
            }
        };
        executor = Executors.newFixedThreadPool(ResourceCache.threadCount(), factory);
        counter = new AtomicInteger(0);
    }

    private PoolThread(Runnable runnable) {
        super(runnable, namePrefix + counter.incrementAndGet());
    }

    static boolean isPoolThread(Thread t) {
        return threads.contains(t);
    }

}
