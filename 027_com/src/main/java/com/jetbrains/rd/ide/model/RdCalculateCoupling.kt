/*
 * Carries a boolean flag and a string over the rd protocol. The companion marshaller's write hands
 * off to the instance's private write, which emits enabled and then fqn, and read consumes them in
 * that same order to rebuild the value. Equality, hashing and pretty printing all cover both
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdCalculateCoupling (
    val enabled: Boolean,
    val fqn: String
) : IPrintable {
    //write
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // This field order is the wire format, so read below must consume enabled before fqn or
        // the stream is misparsed.
        buffer.writeBool(enabled)
        buffer.writeString(fqn)
    }
    //companion
    
    companion object : IMarshaller<RdCalculateCoupling> {
        override val _type: KClass<RdCalculateCoupling> = RdCalculateCoupling::class
        /**
         * The getter builds a new RdId on each access, but always from the same fixed value.
         */
        override val id: RdId get() = RdId(-7379549880371678498)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCalculateCoupling  {
            val enabled = buffer.readBool()
            val fqn = buffer.readString()
            return RdCalculateCoupling(enabled, fqn)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCalculateCoupling)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdCalculateCoupling
        
        if (enabled != other.enabled) return false
        if (fqn != other.fqn) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each field is folded in with a multiplier of 31; for example, enabled = true contributes
        // 1231 on the JVM, giving 1231*31 + fqn.hashCode().
        __r = __r*31 + enabled.hashCode()
        __r = __r*31 + fqn.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCalculateCoupling (")
        printer.indent {
            print("enabled = "); enabled.print(printer); println()
            print("fqn = "); fqn.print(printer); println()
        }
        printer.print(")")
    }
}
