// Stand-in for the rd protocol library (rd-core): schedulers that run the handlers of signals
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

interface IScheduler {
    fun queue(action: () -> Unit)
}

/** Runs each action at once on the calling thread. */
object SynchronousScheduler : IScheduler {
    override fun queue(action: () -> Unit) = action()
}

/** Runs the actions one at a time on one thread of its own, until [lifetime] ends; then it refuses them. */
class SingleThreadScheduler(lifetime: Lifetime, name: String) : IScheduler {
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, name).apply { isDaemon = true } }

    init {
        lifetime.onTermination { executor.shutdown() }
    }

    @Throws(RejectedExecutionException::class)
    override fun queue(action: () -> Unit) {
        executor.execute(action)
    }
}

object SpinWait {
    /** Waits until [condition] holds or [timeoutMs] pass; tells whether it holds. */
    fun spinUntil(timeoutMs: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() >= end) return false
            Thread.sleep(1)
        }
        return true
    }
}
