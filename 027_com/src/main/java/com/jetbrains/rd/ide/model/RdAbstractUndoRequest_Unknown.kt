/*
 * Keeps an undo request of an unrecognised subtype: the known nullable undoProjectId, plus the
 * type id and the unread tail bytes. Writing emits the project id and then the tail, so the resent
 * body keeps its original layout. Equality and hashing look only at undoProjectId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdAbstractUndoRequest_Unknown (
    undoProjectId: RdProjectId?,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdAbstractUndoRequest(undoProjectId), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdAbstractUndoRequest_Unknown> {
        override val _type: KClass<RdAbstractUndoRequest_Unknown> = RdAbstractUndoRequest_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAbstractUndoRequest_Unknown  {
            // Such objects are only built from a known body size elsewhere, so reading through
            // this serializer throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAbstractUndoRequest_Unknown)  {
            // The nullable write records whether the id is present before writing the id. The id
            // must precede the raw tail, so a reader that parses the id and takes the rest as tail
            // gets the same split back.
            buffer.writeNullable(value.undoProjectId) { RdProjectId.write(ctx, buffer, it) }
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdAbstractUndoRequest_Unknown
        
        // Only undoProjectId is compared. Two instances that differ just in unknownId or
        // unknownBytes are equal.
        if (undoProjectId != other.undoProjectId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Kotlin's hashCode on a null receiver gives 0, so a null id yields 0*31 + 0 = 0.
        __r = __r*31 + undoProjectId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdAbstractUndoRequest_Unknown (")
        printer.indent {
            // Prints the id inside the indented block, one field per line.
            print("undoProjectId = "); undoProjectId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
