/*
 * Moves an HtmlMessage over an rd protocol as three values in a fixed order: the place enum, then
 * the title, then the HTML text. Reading takes them back in that same order, and equality and
 * hashing cover all three fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * An HTML message the host shows on a client: where (an editor tab or a balloon), its title and its HTML.
 */
data class HtmlMessage (
    val place: HtmlMessagePlace,
    val title: String,
    val htmlContent: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<HtmlMessage> {
        override val _type: KClass<HtmlMessage> = HtmlMessage::class
        /**
         * Identifies this type to the rd serializers, and both peers have to hold the same value.
         */
        override val id: RdId get() = RdId(544937301689407433)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HtmlMessage  {
            // The order place, title, htmlContent must match write exactly, since the buffer
            // carries no field names.
            val place = buffer.readEnum<HtmlMessagePlace>()
            val title = buffer.readString()
            val htmlContent = buffer.readString()
            return HtmlMessage(place, title, htmlContent)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HtmlMessage)  {
            buffer.writeEnum(value.place)
            buffer.writeString(value.title)
            buffer.writeString(value.htmlContent)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares the runtime classes, so only another HtmlMessage can be equal.
        if (other == null || other::class != this::class) return false
        
        other as HtmlMessage
        
        if (place != other.place) return false
        if (title != other.title) return false
        if (htmlContent != other.htmlContent) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Folds the fields left to right, so the result is place*961 + title*31 + htmlContent,
        // each term a field's hash, with Int overflow wrapping.
        __r = __r*31 + place.hashCode()
        __r = __r*31 + title.hashCode()
        __r = __r*31 + htmlContent.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HtmlMessage (")
        // Each field goes on its own indented line between "HtmlMessage (" and ")".
        printer.indent {
            print("place = "); place.print(printer); println()
            print("title = "); title.print(printer); println()
            print("htmlContent = "); htmlContent.print(printer); println()
        }
        printer.print(")")
    }
}
