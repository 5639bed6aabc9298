/*
 * Stands in for a markup extension whose subtype is not known here. It keeps the key and the raw
 * bytes that follow it, so write can emit key then bytes as they were read. Reading through its
 * own marshaller throws, since readUnknownInstance builds it. Equality and hash use only the key,
 * so two instances with the same key but different bytes or ids compare equal.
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

class MarkupModelExtension_Unknown (
    key: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : MarkupModelExtension(key), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<MarkupModelExtension_Unknown> {
        override val _type: KClass<MarkupModelExtension_Unknown> = MarkupModelExtension_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MarkupModelExtension_Unknown  {
            // This read gets no id or object size, which readUnknownInstance needs to capture the
            // unknown bytes.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MarkupModelExtension_Unknown)  {
            buffer.writeString(value.key)
            // The bytes carry no length prefix, matching readUnknownInstance, which took them as
            // the rest of the object after the key.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as MarkupModelExtension_Unknown
        
        if (key != other.key) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a start of 0, this gives 0*31 + key.hashCode(), which is just the key's hash and
        // agrees with equals.
        __r = __r*31 + key.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MarkupModelExtension_Unknown (")
        printer.indent {
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): MarkupModelExtension_Unknown = MarkupModelExtension_Unknown(key, unknownId, unknownBytes)
    
    /**
     * The single-line text shows only the key, never the raw bytes or the id.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
