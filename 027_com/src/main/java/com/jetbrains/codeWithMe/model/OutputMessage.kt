/*
 * Moves one piece of console output over an rd protocol: the text string, then its content type,
 * written inline through ConsoleViewContentTypeModel's own marshaller. Equality and hashing use
 * both fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A piece of a console's output relayed to a client: the text and its kind.
 */
data class OutputMessage (
    val text: String,
    val type: ConsoleViewContentTypeModel
) : IPrintable {
    //companion
    
    companion object : IMarshaller<OutputMessage> {
        override val _type: KClass<OutputMessage> = OutputMessage::class
        override val id: RdId get() = RdId(-5725905599920950669)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OutputMessage  {
            val text = buffer.readString()
            // Calls the nested type's read directly, so no type id precedes it in the buffer. It
            // must follow text, just as write puts it.
            val type = ConsoleViewContentTypeModel.read(ctx, buffer)
            return OutputMessage(text, type)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OutputMessage)  {
            buffer.writeString(value.text)
            ConsoleViewContentTypeModel.write(ctx, buffer, value.type)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as OutputMessage
        
        if (text != other.text) return false
        // Delegates to ConsoleViewContentTypeModel.equals, which compares the attributes key name.
        if (type != other.type) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + text.hashCode()
        // Gives text.hashCode()*31 + the type's hash. A type whose name is null hashes to 0, so
        // the result is then text.hashCode()*31.
        __r = __r*31 + type.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("OutputMessage (")
        printer.indent {
            print("text = "); text.print(printer); println()
            // The type prints as its own nested block under this one's indent.
            print("type = "); type.print(printer); println()
        }
        printer.print(")")
    }
}
