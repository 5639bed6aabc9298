/*
 * Keeps an inlay constraints payload whose id has no local type: the two known fields are held as
 * values and the rest as raw bytes. Writing emits priority, then the flag, then the bytes, in the
 * order readUnknownInstance consumed them, so the object goes back out with the same layout.
 * Reading through this marshaller throws.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class InlayConstraintsModel_Unknown (
    priority: Int,
    relatesToPrecedingText: Boolean,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : InlayConstraintsModel(priority, relatesToPrecedingText), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<InlayConstraintsModel_Unknown> {
        override val _type: KClass<InlayConstraintsModel_Unknown> = InlayConstraintsModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): InlayConstraintsModel_Unknown  {
            // Instances are built only by InlayConstraintsModel.readUnknownInstance, which is
            // given the object's size.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: InlayConstraintsModel_Unknown)  {
            // The order must match readUnknownInstance: the int, then the bool, then the raw rest.
            buffer.writeInt(value.priority)
            buffer.writeBool(value.relatesToPrecedingText)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as InlayConstraintsModel_Unknown
        
        // Equality compares only these two fields, and only between instances of the exact same
        // class.
        if (priority != other.priority) return false
        if (relatesToPrecedingText != other.relatesToPrecedingText) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Example: priority 3 and true give 0*31+3 = 3, then 3*31+1231 = 1324, since true hashes
        // to 1231 on the JVM.
        __r = __r*31 + priority.hashCode()
        __r = __r*31 + relatesToPrecedingText.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("InlayConstraintsModel_Unknown (")
        printer.indent {
            print("priority = "); priority.print(printer); println()
            print("relatesToPrecedingText = "); relatesToPrecedingText.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
