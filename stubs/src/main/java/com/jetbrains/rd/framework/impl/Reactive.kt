// Stand-in for the rd protocol library (rd-framework): the reactive protocol entities, local only (no wire binding)
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.IRdBindable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IAsyncSource
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IMutableViewableSet
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/** The settings that every entity takes from its model's initializer. */
abstract class RdReactiveBase : RdBindableBase() {
    var async: Boolean = false
    var optimizeNested: Boolean = false
    @JvmName("changeOptimizeNested") fun setOptimizeNested(value: Boolean) { optimizeNested = value }
}

class RdSignal<T>(val valueSerializer: ISerializer<T>) : RdReactiveBase(), IAsyncSignal<T> {
    private val signal = Signal<T>()
    override fun fire(value: T) = signal.fire(value)
    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = signal.advise(lifetime, handler)
    override fun deepClone(): RdSignal<T> = RdSignal(valueSerializer)

    companion object {
        fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdSignal<T> =
            RdSignal(valueSerializer).withId(RdId.read(buffer))
        fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSignal<*>) = value.rdid.write(buffer)
    }
}

interface IMutableAsyncProperty<T> : IProperty<T>, IAsyncSource<T>

class RdProperty<T>(defaultValue: T, val valueSerializer: ISerializer<T>) : RdReactiveBase(), IProperty<T> {
    private val property = Property(defaultValue)
    override val change: ISource<T> get() = property.change
    override var value: T
        get() = property.value
        set(v) { property.value = v }
    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = property.advise(lifetime, handler)
    override fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) = property.view(lifetime, handler)
    override fun deepClone(): RdProperty<T> = RdProperty(value, valueSerializer)

    /** Whether the change being told came from this side; with no wire bound, no change is told as this side's. */
    val isLocalChange: Boolean get() = false
    override fun print(printer: PrettyPrinter) { printer.print("RdProperty: "); value.print(printer) }

    companion object {
        fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdProperty<T> {
            val id = RdId.read(buffer)
            return RdProperty(valueSerializer.read(ctx, buffer), valueSerializer).withId(id)
        }
        fun <T> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProperty<T>) {
            value.rdid.write(buffer)
            value.valueSerializer.write(ctx, buffer, value.value)
        }
    }
}

class AsyncRdProperty<T>(val valueSerializer: ISerializer<out T>) : RdReactiveBase(), IMutableAsyncProperty<T> {
    private val property = OptProperty<Any>()
    @Suppress("UNCHECKED_CAST")
    override var value: T
        get() = (property.valueOrNull as Box<T>?)?.value ?: throw IllegalStateException("No value")
        set(v) = property.set(Box(v))
    override val change: ISource<T> get() = throw UnsupportedOperationException()
    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = property.advise(lifetime) { @Suppress("UNCHECKED_CAST") handler((it as Box<T>).value) }
    override fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) = advise(lifetime) { handler(lifetime, it) }
    override fun deepClone(): AsyncRdProperty<T> = AsyncRdProperty(valueSerializer)
    private data class Box<T>(val value: T)

    companion object {
        fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<out T>): AsyncRdProperty<T> =
            AsyncRdProperty(valueSerializer).withId(RdId.read(buffer))
        fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AsyncRdProperty<*>) = value.rdid.write(buffer)
    }
}

class RdOptionalProperty<T : Any>(val valueSerializer: ISerializer<T>) : RdReactiveBase(), IOptProperty<T> {
    private val property = OptProperty<T>()
    override val change: ISource<T> get() = property.change
    override val valueOrNull: T? get() = property.valueOrNull
    override fun set(newValue: T) = property.set(newValue)
    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = property.advise(lifetime, handler)
    override fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) = property.view(lifetime, handler)
    override fun deepClone(): RdOptionalProperty<T> = RdOptionalProperty(valueSerializer).also { c -> valueOrNull?.let { c.set(it) } }
    override fun print(printer: PrettyPrinter) { printer.print("RdOptionalProperty: "); valueOrNull.print(printer) }

    companion object {
        fun <T : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdOptionalProperty<T> {
            val id = RdId.read(buffer)
            val value = buffer.readNullable { valueSerializer.read(ctx, buffer) }
            return RdOptionalProperty(valueSerializer).withId(id).also { p -> value?.let { p.set(it) } }
        }
        fun <T : Any> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdOptionalProperty<T>) {
            value.rdid.write(buffer)
            buffer.writeNullable(value.valueOrNull) { value.valueSerializer.write(ctx, buffer, it) }
        }
    }
}

/** A call to the other side; with no protocol bound, a local handler answers it. */
class RdCall<TReq, TRes>(val requestSerializer: ISerializer<TReq>, val responseSerializer: ISerializer<TRes>) : RdReactiveBase() {
    private var handler: ((Lifetime, TReq) -> TRes)? = null

    fun set(handler: (Lifetime, TReq) -> TRes) { this.handler = handler }
    fun set(handler: (TReq) -> TRes) { this.handler = { _, r -> handler(r) } }

    /** Answers with a task the handler starts on that scheduler; the caller waits for it. */
    @Suppress("UNUSED_PARAMETER")
    fun set(scheduler: com.jetbrains.rd.util.threading.IScheduler, handler: (Lifetime, TReq) -> com.jetbrains.rd.framework.RdTask<TRes>) {
        // The scheduler is ignored in this stub. The handler runs on the thread that calls sync,
        // which then blocks on the returned task. In rd, the handler runs on the given scheduler.
        this.handler = { lifetime, r -> handler(lifetime, r).await() }
    }

    /**
     * Here sync calls the local handler directly with an eternal lifetime, and throws when no
     * handler is set. In rd, sync sends the request to the other side and blocks for its answer.
     */
    fun sync(request: TReq): TRes = (handler ?: throw IllegalStateException("No handler for $location"))(Lifetime.Eternal, request)

    /**
     * This stub blocks the caller's thread inside sync instead of suspending. In rd,
     * startSuspending suspends until the other side's answer arrives.
     */
    suspend fun startSuspending(request: TReq): TRes = sync(request)

    override fun deepClone(): RdCall<TReq, TRes> = RdCall(requestSerializer, responseSerializer)

    companion object {
        fun <TReq, TRes> read(ctx: SerializationCtx, buffer: AbstractBuffer, requestSerializer: ISerializer<TReq>, responseSerializer: ISerializer<TRes>): RdCall<TReq, TRes> =
            RdCall(requestSerializer, responseSerializer).withId(RdId.read(buffer))
        fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCall<*, *>) = value.rdid.write(buffer)
    }
}

class RdList<T : Any>(val valueSerializer: ISerializer<T>, private val storage: MutableList<T> = ArrayList()) :
    RdReactiveBase(), IMutableViewableList<T>, MutableList<T> by storage {
    override fun deepClone(): RdList<T> = RdList(valueSerializer, ArrayList(storage))
    override fun print(printer: PrettyPrinter) = storage.print(printer)

    private val changes = com.jetbrains.rd.util.reactive.Signal<IViewableList.Event<T>>()
    /** Reports the elements there now as added, then each later change. */
    override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
        changes.advise(lifetime, handler)
        storage.toList().forEachIndexed { index, value -> handler(IViewableList.Event.Add(index, value)) }
    }
    override fun add(element: T): Boolean = storage.add(element).also { changes.fire(IViewableList.Event.Add(storage.size - 1, element)) }
    override fun add(index: Int, element: T) = storage.add(index, element).also { changes.fire(IViewableList.Event.Add(index, element)) }
    override fun set(index: Int, element: T): T = storage.set(index, element).also { changes.fire(IViewableList.Event.Update(index, it, element)) }
    override fun removeAt(index: Int): T = storage.removeAt(index).also { changes.fire(IViewableList.Event.Remove(index, it)) }
    override fun remove(element: T): Boolean = storage.indexOf(element).let { if (it < 0) false else { removeAt(it); true } }
    override fun clear() { while (storage.isNotEmpty()) removeAt(storage.size - 1) }

    companion object {
        fun <T : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdList<T> =
            RdList(valueSerializer).withId(RdId.read(buffer))
        fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdList<*>) = value.rdid.write(buffer)
    }
}

open class RdMap<K : Any, V : Any>(val keySerializer: ISerializer<K>, val valueSerializer: ISerializer<V>, private val storage: MutableMap<K, V> = LinkedHashMap()) :
    RdReactiveBase(), IMutableViewableMap<K, V>, IAsyncSource<IViewableMap.Event<K, V>>, MutableMap<K, V> by storage {
    override fun deepClone(): RdMap<K, V> = RdMap(keySerializer, valueSerializer, LinkedHashMap(storage))

    private val changes = MapChanges(storage)
    override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) = changes.advise(lifetime, handler)
    override fun put(key: K, value: V): V? = changes.put(key, value)
    override fun remove(key: K): V? = changes.remove(key)

    companion object {
        fun <K : Any, V : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer, keySerializer: ISerializer<K>, valueSerializer: ISerializer<V>): RdMap<K, V> =
            RdMap(keySerializer, valueSerializer).withId(RdId.read(buffer))
        fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMap<*, *>) = value.rdid.write(buffer)
    }
}

class AsyncRdMap<K : Any, V : Any>(val keySerializer: ISerializer<K>, val valueSerializer: ISerializer<V>, private val storage: MutableMap<K, V> = java.util.concurrent.ConcurrentHashMap()) :
    RdReactiveBase(), IMutableViewableMap<K, V>, IAsyncSource<IViewableMap.Event<K, V>>, MutableMap<K, V> by storage {
    override fun deepClone(): AsyncRdMap<K, V> = AsyncRdMap(keySerializer, valueSerializer, java.util.concurrent.ConcurrentHashMap(storage))

    private val changes = MapChanges(storage)
    override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) = changes.advise(lifetime, handler)
    override fun put(key: K, value: V): V? = changes.put(key, value)
    override fun remove(key: K): V? = changes.remove(key)
}

class RdSet<T : Any>(val valueSerializer: ISerializer<T>, private val storage: MutableSet<T> = LinkedHashSet()) :
    RdReactiveBase(), IMutableViewableSet<T>, MutableSet<T> by storage {
    override fun deepClone(): RdSet<T> = RdSet(valueSerializer, LinkedHashSet(storage))

    companion object {
        fun <T : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdSet<T> =
            RdSet(valueSerializer).withId(RdId.read(buffer))
        fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSet<*>) = value.rdid.write(buffer)
    }
}

/** A map's changes, reported to its handlers after each put or remove (an advise first sees the entries already there as added). */
internal class MapChanges<K : Any, V : Any>(private val storage: MutableMap<K, V>) {
    private val signal = com.jetbrains.rd.util.reactive.Signal<IViewableMap.Event<K, V>>()

    fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
        signal.advise(lifetime, handler)
        storage.toMap().forEach { (k, v) -> handler(IViewableMap.Event.Add(k, v)) }
    }

    fun put(key: K, value: V): V? {
        val old = storage.put(key, value)
        when {
            old == null -> signal.fire(IViewableMap.Event.Add(key, value))
            old != value -> signal.fire(IViewableMap.Event.Update(key, old, value))
        }
        return old
    }

    fun remove(key: K): V? = storage.remove(key)?.also { signal.fire(IViewableMap.Event.Remove(key, it)) }
}
