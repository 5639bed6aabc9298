/*
 * Holds a listener connection event of a kind not recognized locally: its key, the id it arrived
 * with, and its unparsed trailing bytes. Instances come from
 * RdListenerConnectionEvent.readUnknownInstance, because read here throws. write emits the key
 * followed by the stored bytes verbatim, reproducing the layout that readUnknownInstance consumed.
 * Equality, hashing and printing look only at the key.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.reflect.KClass

class RdListenerConnectionEvent_Unknown internal constructor(key: RdConnectionKey, override val unknownId: RdId, val unknownBytes: ByteArray) : RdListenerConnectionEvent(key), IUnknownInstance {
    companion object : IMarshaller<RdListenerConnectionEvent_Unknown> {
        override val _type: KClass<RdListenerConnectionEvent_Unknown> = RdListenerConnectionEvent_Unknown::class
        override val id: RdId get() = RdId(-8903107249776679026L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdListenerConnectionEvent_Unknown  {
            // Only the abstract declaration receives the object's size, which is needed to bound
            // the raw bytes, so this path refuses to read.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdListenerConnectionEvent_Unknown)  {
            RdConnectionKey.write(ctx, buffer, value.key)
            // The bytes are written as-is with no count in front, matching readByteArrayRaw, which
            // fills an array already sized by the caller.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdListenerConnectionEvent_Unknown
        
        // unknownId and unknownBytes are not compared, so two unknown events with the same key but
        // different payloads are equal.
        if (key != other.key) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + key.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdListenerConnectionEvent_Unknown (")
        printer.indent {
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * toString renders the same pretty-printed form as print, collapsed onto one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
