// Stand-in for the rd protocol library (rd-core): signals, properties and viewable collections, plain and local
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface ISource<out T> {
    fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface IViewable<out T> {
    fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit)
}

interface ISignal<T> : ISource<T> {
    fun fire(value: T)

    operator fun invoke(value: T) = fire(value)
}

interface IAsyncSource<out T> : ISource<T> {
    /** Which scheduler runs the handlers; here they always run on the firing thread. */
    fun setScheduler(scheduler: com.jetbrains.rd.util.threading.IScheduler) {}

    /** Advises [handler], which [scheduler] runs for each value. */
    fun adviseOn(lifetime: Lifetime, scheduler: com.jetbrains.rd.util.threading.IScheduler, handler: (T) -> Unit) =
        advise(lifetime) { value -> scheduler.queue { handler(value) } }
}

/** The scheduler type under the package its newer callers import it from. */
typealias IScheduler = com.jetbrains.rd.util.threading.IScheduler
interface IAsyncSignal<T> : ISignal<T>, IAsyncSource<T>

fun ISignal<Unit>.fire() = fire(Unit)

open class Signal<T> : ISignal<T> {
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<(T) -> Unit>()
    override fun fire(value: T) = listeners.forEach { it(value) }
    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        listeners.add(handler)
        lifetime.onTermination { listeners.remove(handler) }
    }
}

interface IPropertyBase<T> : ISource<T>, IViewable<T> {
    val change: ISource<T>
}

interface IPropertyView<out T> : ISource<T> {
    val value: T
}

interface IProperty<T> : IPropertyBase<T>, IPropertyView<T> {
    override var value: T
    fun set(value: T) { this.value = value }
}

interface IOptPropertyView<out T : Any> : ISource<T> {
    val valueOrNull: T?
}

interface IOptProperty<T : Any> : IPropertyBase<T>, IOptPropertyView<T> {
    fun set(newValue: T)
    val hasValue: Boolean get() = valueOrNull != null
}

fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) =
    advise(lifetime) { if (it != null) handler(it) }

fun <T> ISource<T>.flowInto(lifetime: Lifetime, target: IProperty<T>) = advise(lifetime) { target.value = it }

open class Property<T>(defaultValue: T) : IProperty<T> {
    override val change = Signal<T>()
    override var value: T = defaultValue
        set(v) { if (field != v) { field = v; change.fire(v) } }
    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        change.advise(lifetime, handler)
        handler(value)
    }
    override fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) = advise(lifetime) { handler(lifetime, it) }
}

open class OptProperty<T : Any>() : IOptProperty<T> {
    override val change = Signal<T>()
    override var valueOrNull: T? = null
    override fun set(newValue: T) {
        if (valueOrNull != newValue) { valueOrNull = newValue; change.fire(newValue) }
    }
    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        change.advise(lifetime, handler)
        valueOrNull?.let(handler)
    }
    override fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) = advise(lifetime) { handler(lifetime, it) }
}

enum class AddRemove { Add, Remove }

interface IViewableList<T> : List<T> {
    sealed class Event<T> {
        class Add<T>(val index: Int, val newValue: T) : Event<T>()
        class Update<T>(val index: Int, val oldValue: T, val newValue: T) : Event<T>()
        class Remove<T>(val index: Int, val oldValue: T) : Event<T>()
    }

    /** Reports the list's later changes to [handler] while [lifetime] lives; the plain list reports none. */
    fun advise(lifetime: Lifetime, handler: (Event<T>) -> Unit) {}

    /** Gives [handler] each element added, with its index and a lifetime that ends when [lifetime] does. */
    fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit) = advise(lifetime) { event ->
        if (event is Event.Add) handler(lifetime.createNested(), event.index, event.newValue)
    }
}
interface IMutableViewableList<T> : IViewableList<T>, MutableList<T>
open class ViewableList<T>(private val storage: MutableList<T> = ArrayList()) : IMutableViewableList<T>, MutableList<T> by storage

interface IViewableMap<K : Any, V : Any> : Map<K, V>, ISource<IViewableMap.Event<K, V>> {
    /** A change of the map: an entry added, replaced or removed. */
    sealed class Event<K, V>(val key: K) {
        class Add<K, V>(key: K, val newValue: V) : Event<K, V>(key)
        class Update<K, V>(key: K, val oldValue: V, val newValue: V) : Event<K, V>(key)
        class Remove<K, V>(key: K, val oldValue: V) : Event<K, V>(key)

        /** The value the event puts in the map; null for a removal. */
        val newValueOpt: V?
            get() = when (this) {
                is Add -> newValue
                is Update -> newValue
                is Remove -> null
            }
    }

    /** Reports the map's later changes to [handler] while [lifetime] lives; the plain map reports none. */
    override fun advise(lifetime: Lifetime, handler: (Event<K, V>) -> Unit) {}

    /** Gives [handler] each entry with a lifetime of its own, which ends when the entry is removed or replaced, or when [lifetime] ends. */
    fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
        val entries = java.util.concurrent.ConcurrentHashMap<K, com.jetbrains.rd.util.lifetime.LifetimeDefinition>()
        advise(lifetime) { event ->
            entries.remove(event.key)?.terminate()
            val value = when (event) {
                is Event.Add -> event.newValue
                is Event.Update -> event.newValue
                is Event.Remove -> return@advise
            }
            val entryLifetime = lifetime.createNested()
            entries[event.key] = entryLifetime
            handler(entryLifetime, event.key, value)
        }
    }
}
interface IMutableViewableMap<K : Any, V : Any> : IViewableMap<K, V>, MutableMap<K, V>
open class ViewableMap<K : Any, V : Any>(private val storage: MutableMap<K, V> = LinkedHashMap()) : IMutableViewableMap<K, V>, MutableMap<K, V> by storage {
    private val changes = com.jetbrains.rd.framework.impl.MapChanges(storage)
    override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) = changes.advise(lifetime, handler)
    override fun put(key: K, value: V): V? = changes.put(key, value)
    override fun remove(key: K): V? = changes.remove(key)
}

/** Gives [handler] a lifetime each time the value becomes true; it ends when the value becomes false or [lifetime] ends. */
fun ISource<Boolean>.whenTrue(lifetime: Lifetime, handler: (Lifetime) -> Unit) {
    var current: com.jetbrains.rd.util.lifetime.LifetimeDefinition? = null
    advise(lifetime) { value ->
        if (value && current == null) current = lifetime.createNested().also(handler)
        else if (!value) current = current?.let { it.terminate(); null }
    }
}

interface IViewableSet<T : Any> : Set<T>
interface IMutableViewableSet<T : Any> : IViewableSet<T>, MutableSet<T>
open class ViewableSet<T : Any>(private val storage: MutableSet<T> = LinkedHashSet()) : IMutableViewableSet<T>, MutableSet<T> by storage

/** Tells [handler] each value with the one before it (null before the first). */
fun <T> ISource<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: T?, cur: T) -> Unit) {
    var prev: T? = null
    advise(lifetime) { cur -> handler(prev, cur); prev = cur }
}

/** A set that tells its views of each element added, ending the element's lifetime when it is removed. */
class ConcurrentViewableSet<T : Any> : IViewableSet<T> {
    private val storage = java.util.concurrent.ConcurrentHashMap<T, Unit>()
    private val views = java.util.concurrent.CopyOnWriteArrayList<Pair<Lifetime, (Lifetime, T) -> Unit>>()
    private val elementLifetimes = java.util.concurrent.ConcurrentHashMap<Pair<T, (Lifetime, T) -> Unit>, com.jetbrains.rd.util.lifetime.LifetimeDefinition>()

    override val size: Int get() = storage.size
    override fun isEmpty(): Boolean = storage.isEmpty()
    override fun contains(element: T): Boolean = storage.containsKey(element)
    override fun containsAll(elements: Collection<T>): Boolean = elements.all { contains(it) }
    override fun iterator(): Iterator<T> = storage.keys.iterator()

    fun add(element: T): Boolean {
        if (storage.putIfAbsent(element, Unit) != null) return false
        views.forEach { (lifetime, handler) -> show(lifetime, handler, element) }
        return true
    }

    fun remove(element: T): Boolean {
        if (storage.remove(element) == null) return false
        elementLifetimes.keys.filter { it.first == element }.forEach { elementLifetimes.remove(it)?.terminate() }
        return true
    }

    fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
        views.add(lifetime to handler)
        lifetime.onTermination { views.removeIf { it.second === handler } }
        storage.keys.forEach { show(lifetime, handler, it) }
    }

    private fun show(lifetime: Lifetime, handler: (Lifetime, T) -> Unit, element: T) {
        val elementLifetime = lifetime.createNested()
        elementLifetimes[element to handler] = elementLifetime
        handler(elementLifetime, element)
    }
}
