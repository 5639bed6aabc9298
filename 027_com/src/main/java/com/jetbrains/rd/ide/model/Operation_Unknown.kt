/*
 * Represents an Operation whose payload is kept as the id and raw bytes from the IUnknownInstance
 * contract instead of as decoded fields. Its marshaller can only write: it emits the timestamp and
 * then the stored bytes unchanged, while read always throws, so instances have to be built
 * directly from the id and bytes. Equality, hashing and printing use only the timestamp.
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

class Operation_Unknown (timestamp: Int, override val unknownId: RdId, val unknownBytes: ByteArray) : Operation(timestamp), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<Operation_Unknown> {
        override val _type: KClass<Operation_Unknown> = Operation_Unknown::class
        override val id: RdId get() = RdId(5160085802178605439)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Operation_Unknown  {
            // Calling read always fails, so this marshaller cannot turn buffer contents into an
            // instance.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Operation_Unknown)  {
            buffer.writeInt(value.timestamp)
            // The bytes are appended raw after the timestamp, with nothing written before them.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as Operation_Unknown
        
        // Only the timestamp is compared, so two instances with different unknownId or
        // unknownBytes are still equal when their timestamps match.
        if (timestamp != other.timestamp) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + timestamp.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("Operation_Unknown (")
        printer.indent {
            print("timestamp = "); timestamp.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * The text comes from print, rendered in single-line mode, so it shows only the timestamp.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
