/*
 * Represents a document version as an integer value plus a hash, serialized as an Int followed by
 * a Long, with read and write using that same order. Equality, hashing and printing all use both
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

class RdDocumentVersion (
    val value: Int,
    val hash: Long
) : AbstractDocumentVersion() {
    
    companion object : IMarshaller<RdDocumentVersion> {
        override val _type = RdDocumentVersion::class
        override val id = RdId(-5907997930572364072L)
        
        /**
         * Arguments are evaluated left to right, so the Int is read before the Long, matching
         * write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentVersion = RdDocumentVersion(
            buffer.readInt(),
            buffer.readLong()
        )
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentVersion)  {
            value.write(ctx, buffer)
        }
        
        
    }
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeInt(value)
        buffer.writeLong(hash)
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares the exact runtime classes instead of using an is-check.
        if (other == null || other::class != this::class) return false
        
        other as RdDocumentVersion
        
        if (value != other.value) return false
        if (hash != other.hash) return false
        
        return true
    }
    override fun hashCode(): Int  {
        // Example: value 1 and hash 2 give (0*31+1)*31 + 2 = 33, since the Long 2 has hashCode 2.
        var __r = 0
        __r = __r*31 + value.hashCode()
        __r = __r*31 + hash.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDocumentVersion (")
        printer.indent {
            print("value = "); value.print(printer); println()
            print("hash = "); hash.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() : String {
        // Reuses print with a single-line printer, so toString and pretty printing show the same
        // fields.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
