/*
 * Carries an on/off flag together with scope details over the rd protocol, and renders both for
 * debugging. The companion marshaller writes the boolean first and then hands the scope to
 * RdScopeInfo's own marshaller. Reading consumes the same two fields in the same order, so both
 * sides must agree on that layout. Being a data class, its equality and hashing come from both
 * fields. Printing nests the scope's own printout inside an indented block.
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

data class RdIncludeTransitive (
    val enabled: Boolean,
    val scopeInfo: RdScopeInfo
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdIncludeTransitive> {
        override val _type: KClass<RdIncludeTransitive> = RdIncludeTransitive::class
        override val id: RdId get() = RdId(404807069878303176)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdIncludeTransitive  {
            // The boolean is read first because write puts it first; swapping the order on either
            // side would misalign every later byte in the buffer.
            val enabled = buffer.readBool()
            val scopeInfo = RdScopeInfo.read(ctx, buffer)
            return RdIncludeTransitive(enabled, scopeInfo)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdIncludeTransitive)  {
            buffer.writeBool(value.enabled)
            RdScopeInfo.write(ctx, buffer, value.scopeInfo)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdIncludeTransitive (")
        printer.indent {
            print("enabled = "); enabled.print(printer); println()
            print("scopeInfo = "); scopeInfo.print(printer); println()
        }
        printer.print(")")
    }
}
