/*
 * Holds a connection event whose type id was not recognised: it keeps the key, the unknown id and
 * the leftover payload bytes exactly as RdConnectionEvent.readUnknownInstance read them. Its
 * marshaller can write such an instance back out, key first and then the raw bytes, but it refuses
 * to read one. Equality and hashing use only the key.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdConnectionEvent_Unknown (
    key: RdConnectionKey,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdConnectionEvent(
    key
), IUnknownInstance {
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // Writing the key before the bytes mirrors readUnknownInstance, which reads the key and
        // then treats everything after it as unknownBytes.
        RdConnectionKey.write(ctx, buffer, key)
        // The bytes go out raw, with no length prefix, as they were captured.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    //companion
    
    companion object : IMarshaller<RdConnectionEvent_Unknown> {
        override val _type: KClass<RdConnectionEvent_Unknown> = RdConnectionEvent_Unknown::class
        /**
         * The getter constructs a new RdId from this fixed value on each call.
         */
        override val id: RdId get() = RdId(2555927347477604834)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnectionEvent_Unknown  {
            // Instances come only from readUnknownInstance, which knows the object's size; reading
            // through this marshaller always throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnectionEvent_Unknown)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdConnectionEvent_Unknown
        
        // Only the key is compared, so two unknown events with the same key are equal whatever
        // their unknownId or unknownBytes.
        if (key != other.key) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Equals key.hashCode(), in step with equals ignoring the id and the bytes.
        __r = __r*31 + key.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The printed form shows only the key and leaves out unknownId and unknownBytes.
        printer.println("RdConnectionEvent_Unknown (")
        printer.indent {
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Produces the single-line rendering of print, so it shows the key alone.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
