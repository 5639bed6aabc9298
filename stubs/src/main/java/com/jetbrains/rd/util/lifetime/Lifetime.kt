// Stand-in for the IDE host: the rd library's lifetimes (com.jetbrains.rd.util.lifetime)
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.cancel

open class Lifetime {
    @Volatile
    internal var terminated = false
    internal val actions = ArrayList<() -> Unit>()

    open val isAlive: Boolean get() = !terminated

    open fun onTermination(action: () -> Unit) {
        if (terminated) action() else synchronized(actions) { actions.add(action) }
    }

    /** Runs [opening] now and [closing] when the lifetime ends, if it is alive. */
    fun bracketIfAlive(opening: () -> Unit, closing: () -> Unit) {
        if (terminated) return
        opening()
        onTermination(closing)
    }

    /** Runs [opening] now and [closing] when the lifetime ends; nothing when it has already ended. */
    fun bracket(opening: () -> Unit, closing: () -> Unit) = bracketIfAlive(opening, closing)

    /** Runs [action] only while the lifetime lives; null after it has ended. */
    inline fun <T> executeIfAlive(action: () -> T): T? = if (isAlive) action() else null

    fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested -> onTermination { nested.terminate() } }

    /** A coroutine scope that is cancelled when the lifetime ends. */
    val coroutineScope: kotlinx.coroutines.CoroutineScope by lazy {
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob()).also { scope -> onTermination { scope.coroutineContext[kotlinx.coroutines.Job]?.cancel() } }
    }

    companion object {
        val eternal: Lifetime = Lifetime()
        @get:JvmName("getEternalLifetime") val Eternal: Lifetime get() = eternal
        /** A lifetime that has already ended. */
        val Terminated: Lifetime = LifetimeDefinition().also { it.terminate() }
    }
}

class LifetimeDefinition : Lifetime() {
    val lifetime: Lifetime get() = this

    fun terminate() {
        if (terminated) return
        terminated = true
        val toRun = synchronized(actions) { actions.toList().also { actions.clear() } }
        toRun.asReversed().forEach { it() }
    }
}

val Lifetime.isAlive: Boolean get() = this.isAlive
val Lifetime.isNotAlive: Boolean get() = !isAlive

/** Runs [block] under a new lifetime that ends when the block returns or throws. */
inline fun <T> Lifetime.Companion.using(block: (Lifetime) -> T): T {
    val definition = LifetimeDefinition()
    try {
        return block(definition.lifetime)
    }
    finally {
        definition.terminate()
    }
}

/** One lifetime at a time under [parent]: starting the next ends the current one. */
class SequentialLifetimes(private val parent: Lifetime) {
    @Volatile
    private var current: LifetimeDefinition = Lifetime.Terminated as LifetimeDefinition

    val isTerminated: Boolean get() = !current.isAlive

    @Synchronized
    fun next(): LifetimeDefinition {
        current.terminate()
        return parent.createNested().also { current = it }
    }

    fun terminateCurrent() = current.terminate()
}
