/*
 * Keeps a UI change item of an unknown subtype as its decoded controlId plus the undecoded
 * remaining bytes, as created by RdPatchUIChangeItem.readUnknownInstance. Writing replays that
 * layout: controlId goes first, polymorphically, and then the raw bytes follow. Reading through
 * this marshaller throws. Equality and hash depend only on controlId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass
import com.jetbrains.ide.model.uiautomation.ComponentId

class RdPatchUIChangeItem_Unknown (
    controlId: ComponentId,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdPatchUIChangeItem(controlId), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdPatchUIChangeItem_Unknown> {
        override val _type: KClass<RdPatchUIChangeItem_Unknown> = RdPatchUIChangeItem_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchUIChangeItem_Unknown  {
            // Always throws; instances come only from readUnknownInstance.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchUIChangeItem_Unknown)  {
            // controlId has to precede the raw bytes and be written polymorphically, because
            // readUnknownInstance reads it that way before taking the remainder.
            ctx.serializers.writePolymorphic(ctx, buffer, value.controlId)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdPatchUIChangeItem_Unknown
        
        // unknownId and unknownBytes take no part, so items for the same control compare equal
        // whatever their bodies hold.
        if (controlId != other.controlId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a single field, the result equals controlId's own hash.
        __r = __r*31 + controlId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPatchUIChangeItem_Unknown (")
        printer.indent {
            // Only controlId is printed; the raw body is left out of the text.
            print("controlId = "); controlId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
