/*
 * Wraps a language identifier string in a data class and moves it over the rd protocol as one
 * string. Equality and hashing come from the data class, so they depend on id alone. The
 * companion's id property is the marshaller's protocol RdId and is unrelated to the language's
 * string id, even though the two share a name.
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

data class RdLanguage (
    val id: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdLanguage> {
        override val _type: KClass<RdLanguage> = RdLanguage::class
        override val id: RdId get() = RdId(17828455867995165)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdLanguage  {
            val id = buffer.readString()
            return RdLanguage(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdLanguage)  {
            buffer.writeString(value.id)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdLanguage (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
}
