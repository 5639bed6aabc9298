/*
 * Carries one Long hash across an rd protocol connection: the companion marshaller writes exactly
 * that Long, and read takes exactly one Long back, so both sides must keep this single-field
 * layout. Equality, hashCode and toString come from the data class, while print gives a separate
 * indented form.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdCmdVersion (
    val hash: Long
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdCmdVersion> {
        override val _type: KClass<RdCmdVersion> = RdCmdVersion::class
        /**
         * The getter builds a new RdId from the same constant on each access, so the id stays
         * fixed across reads and writes.
         */
        override val id: RdId get() = RdId(-1313825997128900157L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCmdVersion  {
            val hash = buffer.readLong()
            return RdCmdVersion(hash)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCmdVersion)  {
            buffer.writeLong(value.hash)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCmdVersion (")
        printer.indent {
            print("hash = "); hash.print(printer); println()
        }
        printer.print(")")
    }
}
