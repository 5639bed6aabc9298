/*
 * Carries a command group id of an unrecognized subtype as its unknownId and raw payload bytes,
 * with no known fields. Writing goes through the companion to the private write, which emits those
 * bytes verbatim. Reading through the companion always throws, and
 * RdCmdGroupId.readUnknownInstance builds these instances directly. Equality ignores every field,
 * and hashCode is a constant, so all instances behave as one value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter

@Suppress("unused", "EmptyRange")
class RdCmdGroupId_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray

) : RdCmdGroupId(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdCmdGroupId_Unknown> {
        @Suppress("HasPlatformType")
        override val _type = RdCmdGroupId_Unknown::class
        
        @Suppress("UNUSED_PARAMETER")
        override val id: RdId get() = RdId(-6774788871644064048L)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCmdGroupId_Unknown {
            // Always throws, so this marshaller can only write.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCmdGroupId_Unknown) {
            value.write(ctx, buffer)
        }
        
    
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // The whole payload is the raw bytes, so the output matches what readUnknownInstance
        // consumed.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only the class is checked and no fields are compared, so any two instances are equal.
        if (other?.javaClass != javaClass) return false
        other as RdCmdGroupId_Unknown
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // A constant 0, consistent with equals treating every instance as equal.
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints only the class name, with nothing of the id or the bytes.
        printer.println("RdCmdGroupId_Unknown (")
        printer.print(")")
    }
    
    override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
