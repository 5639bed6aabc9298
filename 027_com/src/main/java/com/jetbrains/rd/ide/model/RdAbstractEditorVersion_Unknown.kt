/*
 * Stands in for an RdAbstractEditorVersion value of a subtype that this side does not recognize.
 * It keeps the type id it arrived with and the rest of its payload as bytes. Its marshaller cannot
 * read an instance; it can only write the stored bytes back out. Printing shows only the class
 * name.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * unknownId holds the type id that could not be matched, and unknownBytes holds the payload that
 * follows it.
 */
class RdAbstractEditorVersion_Unknown (
     override val unknownId: RdId,
     val unknownBytes: ByteArray
) : RdAbstractEditorVersion(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdAbstractEditorVersion_Unknown> {
        override val _type: KClass<RdAbstractEditorVersion_Unknown> = RdAbstractEditorVersion_Unknown::class
        override val id: RdId get() = RdId(6048799206547399663)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAbstractEditorVersion_Unknown {
            // This marshaller never produces an instance, so any call to read ends with
            // NotImplementedError.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAbstractEditorVersion_Unknown)  {
            // The captured payload is written back as stored, with no re-encoding, so its content
            // matches what was received.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdAbstractEditorVersion_Unknown
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdAbstractEditorVersion_Unknown (")
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
