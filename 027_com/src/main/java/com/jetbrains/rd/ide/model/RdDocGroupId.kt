/*
 * Identifies a command group by the file it belongs to, and converts it to and from an rd buffer.
 * The companion marshaller reads the file id polymorphically to build an instance. Writing goes
 * through the private instance method. Equality, hashing and printing depend on fileId alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdDocGroupId (
    val fileId: RdFileId
 ) : RdCmdGroupId () {
    //companion
    
    companion object : IMarshaller<RdDocGroupId> {
        override val _type: KClass<RdDocGroupId> = RdDocGroupId::class
        override val id: RdId get() = RdId(-1313797892180360409L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocGroupId {
            // readPolymorphic takes the concrete RdFileId subtype from the stream, so the cast
            // holds only when the writer used writePolymorphic with an RdFileId value.
            val fileId = ctx.serializers.readPolymorphic(ctx, buffer, RdFileId) as RdFileId
            return RdDocGroupId(fileId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocGroupId)  {
            value.write(ctx, buffer)
        }
        
        
    }
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        ctx.serializers.writePolymorphic(ctx, buffer, fileId)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdDocGroupId
        
        if (fileId != other.fileId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0, the result equals fileId.hashCode(), which keeps hashing consistent
        // with equals, since equals compares only fileId.
        __r = __r*31 + fileId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)   {
        printer.println("RdDocGroupId (")
        printer.indent {
            print("fileId = "); fileId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
