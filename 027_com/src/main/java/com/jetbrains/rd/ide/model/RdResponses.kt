/*
 * Holds a batch of responses with one timestamp and converts it to and from an rd buffer. The
 * companion marshaller writes the list first and the timestamp second, and read must consume them
 * in that same order. Each list element goes through the polymorphic serializers, so subclasses of
 * RdResponse such as RdRetryResponse keep their concrete type across the round trip. Equality,
 * hashing and pretty printing all cover the same two fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdResponses (
    val responses: List<RdResponse>,
    val timestamp: Long
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdResponses> {
        override val _type: KClass<RdResponses> = RdResponses::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdResponses  {
            // Each element is read polymorphically, with RdResponse's companion passed as the
            // abstract declaration. That cast to IAbstractDeclaration is unchecked, which is why
            // the suppression above is needed.
            val responses = buffer.readList { ctx.serializers.readPolymorphic<RdResponse>(ctx, buffer, RdResponse as IAbstractDeclaration<RdResponse>) }
            val timestamp = buffer.readLong()
            return RdResponses(responses, timestamp)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdResponses)  {
            buffer.writeList(value.responses) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeLong(value.timestamp)
        }
        
        
        override val id: RdId get() = RdId(552687363994569773L)
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as RdResponses
        
        if (responses != other.responses) return false
        if (timestamp != other.timestamp) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // With an empty list (hash 1) and timestamp 0, the result is (0*31 + 1)*31 + 0 = 31.
        __r = __r*31 + responses.hashCode()
        __r = __r*31 + timestamp.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdResponses (")
        printer.indent {
            print("responses = "); responses.print(printer); println()
            print("timestamp = "); timestamp.print(printer); println()
        }
        printer.print(")")
    }
}
