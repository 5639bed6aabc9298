/*
 * Stands in for a WidgetModel subtype this side cannot name. It keeps the known fields, the
 * unknownId and the raw unread bytes, and writing it replays the id, the anchor, the signal and
 * then those bytes. Instances come from WidgetModel.readUnknownInstance or from the constructors,
 * never from this marshaller's read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class WidgetModel_Unknown internal constructor(
    anchor: String?,
    _updated: RdSignal<Unit>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : WidgetModel(anchor,_updated), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<WidgetModel_Unknown> {
        override val _type: KClass<WidgetModel_Unknown> = WidgetModel_Unknown::class
        override val id: RdId get() = RdId(-1649700362299964899L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): WidgetModel_Unknown  {
            // Building this type needs the unknownId and the object size, which only
            // readUnknownInstance receives, so this entry point throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: WidgetModel_Unknown)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // The order must match readUnknownInstance: id, nullable anchor, signal, then the leftover
        // bytes.
        rdid.write(buffer)
        buffer.writeNullable(anchor) { buffer.writeString(it) }
        RdSignal.write(ctx, buffer, _updated)
        buffer.writeByteArrayRaw(unknownBytes)
    }
    
    //secondary constructor
    constructor(
        anchor: String?,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        anchor,
        RdSignal<Unit>(FrameworkMarshallers.Void),
        unknownId,
        unknownBytes
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Only anchor and the signal are printed; unknownId and unknownBytes are left out.
        printer.println("WidgetModel_Unknown (")
        printer.indent {
            print("anchor = "); anchor.print(printer); println()
            print("updated = "); _updated.print(printer); println()
        }
        printer.print(")")
    }
    
    //deepClone
    override fun deepClone(): WidgetModel_Unknown   {
        // The signal is deep-cloned, but the same unknownBytes array and unknownId are passed to
        // the clone, and no id is assigned with withId.
        return WidgetModel_Unknown(
            anchor,
            _updated.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
