// Stand-in for the rd protocol library (rd-framework): bindable entities and protocol extensions, plain and local
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

interface IRdBindable : IPrintable {
    val rdid: RdId
    fun deepClone(): IRdBindable
}

interface ISerializersOwner {
    fun register(serializers: ISerializers) = serializers.registerSerializersOwnerOnce(this)
    fun registerSerializersCore(serializers: ISerializers)
}

/** A protocol entity whose serialization context (with its intern roots) is fixed by the one that reads or writes it. */
interface IRdWireable {
    val serializationContext: SerializationCtx
}

abstract class RdBindableBase : IRdBindable {
    override var rdid: RdId = RdId.Null
        internal set

    /** The named child entities; the names key them on the wire. */
    val bindableChildren = mutableListOf<Pair<String, Any?>>()

    /** Extensions created on demand under their names. */
    private val extensions = HashMap<String, Any>()

    open val location: String get() = this::class.simpleName.orEmpty()

    /** The protocol this entity was created on as an extension, if any. */
    var boundProtocol: com.jetbrains.rd.framework.IProtocol? = null

    /** The context the entity was read or written with; a model with intern roots of its own overrides it. */
    open val serializationContext: SerializationCtx
        get() = throw IllegalStateException("No serialization context for $location")

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getOrCreateExtension(name: String, create: () -> T): T =
        synchronized(extensions) { extensions.getOrPut(name, create) as T }

    fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T = getOrCreateExtension(clazz.qualifiedName.orEmpty(), create)

    override fun print(printer: PrettyPrinter) {
        printer.print(this::class.simpleName.orEmpty())
    }

    abstract override fun deepClone(): IRdBindable
}

abstract class RdExtBase : RdBindableBase() {
    enum class ExtThreadingKind { Default, AllowBackgroundCreation }

    abstract val serializersOwner: ISerializersOwner
    abstract val serializationHash: Long
    open val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

fun <T : IRdBindable> T.withId(id: RdId): T = also { if (it is RdBindableBase) it.rdid = id }

@Suppress("UNCHECKED_CAST")
fun <T> T.deepClonePolymorphic(): T = when (this) {
    is IRdBindable -> deepClone() as T
    is List<*> -> map { it.deepClonePolymorphic() } as T
    else -> this
}
