/*
 * Carries a single command name string across the protocol: the marshaller writes and reads just
 * that one string. As a data class, it gets equals, hashCode and toString from name.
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

data class RdCommandName (
    val name: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdCommandName> {
        override val _type: KClass<RdCommandName> = RdCommandName::class
        override val id: RdId get() = RdId(-3835056579202220655L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCommandName  {
            // This is the only field, and nothing precedes it because write emits no id.
            val name = buffer.readString()
            return RdCommandName(name)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCommandName)  {
            buffer.writeString(value.name)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Output spans three lines: the header, the indented "name = " followed by the value, and
        // the closing parenthesis.
        printer.println("RdCommandName (")
        printer.indent {
            print("name = "); name.print(printer); println()
        }
        printer.print(")")
    }
}
