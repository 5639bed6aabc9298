/*
 * Wraps a text subtype this side does not recognize, as its RdId and the bytes read by
 * BeAbstractText.readUnknownInstance. write sends those bytes out again unchanged, so the object
 * survives a round trip. read is refused, since only the abstract declaration knows how many bytes
 * there are.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeAbstractText_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeAbstractText(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeAbstractText_Unknown> {
        override val _type: KClass<BeAbstractText_Unknown> = BeAbstractText_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeAbstractText_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeAbstractText_Unknown)  {
            // Only the stored payload is emitted, in the same raw form in which readByteArrayRaw
            // consumed it, with no id or length written here.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as BeAbstractText_Unknown
        
        // Passing the class check is enough for equality; the RdId and the bytes are never
        // compared.
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A fixed 0 stays consistent with an equals that treats all instances of this class alike.
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeAbstractText_Unknown (")
        printer.indent {
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
