/*
 * Holds a RdPossiblyProjectAwarePatchItemId whose concrete subtype this side cannot name. It keeps
 * the optional project id it shares with the base, plus the rest of the payload as opaque bytes,
 * so the value can be written back out unchanged. Its marshaller only writes; reading goes through
 * the base type and never through read here. Equality, hashing and printing look at projectId
 * alone.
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

class RdPossiblyProjectAwarePatchItemId_Unknown (
    projectId: RdProjectId?,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdPossiblyProjectAwarePatchItemId(projectId), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdPossiblyProjectAwarePatchItemId_Unknown> {
        override val _type: KClass<RdPossiblyProjectAwarePatchItemId_Unknown> = RdPossiblyProjectAwarePatchItemId_Unknown::class
        
        /**
         * Always throws; an instance of this class is never decoded by this marshaller.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPossiblyProjectAwarePatchItemId_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPossiblyProjectAwarePatchItemId_Unknown)  {
            // The nullable project id goes first and the opaque bytes after it, so the stream
            // holds the known field, then the rest.
            buffer.writeNullable(value.projectId) { RdProjectId.write(ctx, buffer, it) }
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdPossiblyProjectAwarePatchItemId_Unknown
        
        // unknownId and unknownBytes take no part here, so two instances that differ only in those
        // compare equal.
        if (projectId != other.projectId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null projectId hashes to 0, so such an instance has hash 0.
        __r = __r*31 + projectId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPossiblyProjectAwarePatchItemId_Unknown (")
        printer.indent {
            print("projectId = "); projectId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
