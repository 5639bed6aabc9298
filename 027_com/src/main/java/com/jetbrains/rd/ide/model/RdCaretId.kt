/*
 * Identifies a caret by a boolean flag and a number, and carries its own wire format in the
 * companion marshaller. write puts isClient as a boolean and then number as a long, and read takes
 * them back in that same order, so the two must change together. Equality and hashing both use the
 * two fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdCaretId (
    val isClient: Boolean,
    val number: Long
) : IPrintable {
    
    companion object : IMarshaller<RdCaretId> {
        override val _type: KClass<RdCaretId> = RdCaretId::class
        /**
         * The getter builds a new RdId from the same constant on every access, so the value never
         * differs between calls.
         */
        override val id: RdId get() = RdId(575103495712409L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaretId  {
            val isClient = buffer.readBool()
            val number = buffer.readLong()
            return RdCaretId(isClient, number)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaretId)  {
            buffer.writeBool(value.isClient)
            buffer.writeLong(value.number)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only an object of exactly this class can be equal, even when another class has matching
        // fields.
        if (other == null || other::class != this::class) return false
        
        other as RdCaretId
        
        if (isClient != other.isClient) return false
        if (number != other.number) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Example: isClient true and number 5 give 0*31+1231 = 1231 from the boolean's hash, then
        // 1231*31+5 = 38166.
        __r = __r*31 + isClient.hashCode()
        __r = __r*31 + number.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCaretId (")
        printer.indent {
            print("isClient = "); isClient.print(printer); println()
            print("number = "); number.print(printer); println()
        }
        printer.print(")")
    }
}
