/*
 * Wraps a project id string and moves it as a single string on the wire. Read and write mirror
 * each other, and as a data class its equality and hash follow value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The id of a project shared by both sides.
 */
data class RdProjectId (
    val value: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdProjectId> {
        override val _type: KClass<RdProjectId> = RdProjectId::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectId  {
            // Consumes exactly the one string that write emits, so a value round-trips unchanged.
            val value = buffer.readString()
            return RdProjectId(value)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectId)  {
            buffer.writeString(value.value)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdProjectId (")
        printer.indent {
            print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * toString renders through print with a single-line PrettyPrinter, so both share one format.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
