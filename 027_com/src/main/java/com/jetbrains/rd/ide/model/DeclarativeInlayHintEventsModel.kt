/*
 * Wraps one signal of hint events, identified by a string key, as a markup model extension, and
 * serializes it together with its id. The public constructor creates a fresh signal whose values
 * are serialized polymorphically as DeclarativeHintEvent, so subclasses such as the open-menu
 * event can travel over it. read rebuilds an instance around a deserialized signal and restores
 * its id. Callers fire and observe events through sendEvent, which exposes the signal only as
 * ISignal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DeclarativeInlayHintEventsModel private constructor(
    private val _sendEvent: RdSignal<DeclarativeHintEvent>,
    key: String
) : MarkupModelExtension(key) {
    //companion
    
    companion object : IMarshaller<DeclarativeInlayHintEventsModel> {
        override val _type: KClass<DeclarativeInlayHintEventsModel> = DeclarativeInlayHintEventsModel::class
        override val id: RdId = RdId(564749891577024257L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DeclarativeInlayHintEventsModel  {
            // Order is id, key, then signal, matching write; the id is reapplied with withId so
            // the rebuilt model keeps the identity it was written with.
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            // AbstractPolymorphic lets the signal carry any DeclarativeHintEvent subtype that the
            // serializers can resolve.
            val _sendEvent = RdSignal.read(ctx, buffer, AbstractPolymorphic(DeclarativeHintEvent))
            return DeclarativeInlayHintEventsModel(_sendEvent, key).withId(_id) as DeclarativeInlayHintEventsModel
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DeclarativeInlayHintEventsModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            RdSignal.write(ctx, buffer, value._sendEvent)
        }
        
        
    }
    //fields
    val sendEvent: ISignal<DeclarativeHintEvent> get() = _sendEvent
    //initializer
    init {
        // Registers the signal under the name sendEvent as a bindable child, so it is bound along
        // with this model.
        bindableChildren.add("sendEvent" to _sendEvent)
    }
    //secondary constructor
    constructor(
        key: String
    ) : this(
        RdSignal<DeclarativeHintEvent>(AbstractPolymorphic(DeclarativeHintEvent)),
        key
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DeclarativeInlayHintEventsModel (")
        printer.indent {
            print("sendEvent = "); _sendEvent.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DeclarativeInlayHintEventsModel  {
        // The clone gets a deep copy of the signal and the same key, but no id is copied across.
        return DeclarativeInlayHintEventsModel(
            _sendEvent.deepClonePolymorphic(),
            key
        )
    }
    
}
