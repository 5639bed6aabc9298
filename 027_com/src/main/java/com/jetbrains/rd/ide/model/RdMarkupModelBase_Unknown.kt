/*
 * Holds a markup model of an unknown subtype as its wire id and raw body bytes, as produced by
 * RdMarkupModelBase.readUnknownInstance. Its marshaller writes the bytes back out exactly as they
 * arrived, and its read throws. Unlike the other unknown holders here, it is bindable and
 * therefore also supplies deepClone.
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

class RdMarkupModelBase_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdMarkupModelBase(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdMarkupModelBase_Unknown> {
        override val _type: KClass<RdMarkupModelBase_Unknown> = RdMarkupModelBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMarkupModelBase_Unknown  {
            // Always throws; instances are built through readUnknownInstance instead.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMarkupModelBase_Unknown)  {
            // Only the body bytes are written, unchanged; unknownId is not written by this method.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only the class is compared, so every pair of instances is equal, and hashCode returns 0
        // for each of them.
        if (other == null || other::class != this::class) return false
        
        other as RdMarkupModelBase_Unknown
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdMarkupModelBase_Unknown (")
        printer.indent {
        }
        printer.print(")")
    }
    
    //deepClone
    override fun deepClone(): RdMarkupModelBase_Unknown = RdMarkupModelBase_Unknown(unknownId, unknownBytes)
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
