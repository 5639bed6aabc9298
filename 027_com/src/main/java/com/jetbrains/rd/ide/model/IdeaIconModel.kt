/*
 * Represents an icon by a single string, iconUrl, and sends it over the rd protocol. The
 * marshaller's read and the private write both handle just that one string, so the wire form is
 * the string alone. Equality, hashing and printing likewise depend only on it.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * An icon identified by its [iconUrl].
 */
class IdeaIconModel (
    val iconUrl: String
 )  : IconModel()
{
    //companion
    
    companion object : IMarshaller<IdeaIconModel> {
        override val _type: KClass<IdeaIconModel> = IdeaIconModel::class
        override val id: RdId get() = RdId(7550188680658788262)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IdeaIconModel  {
            val iconUrl = buffer.readString()
            return IdeaIconModel(iconUrl)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IdeaIconModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This check requires the exact runtime class, so the rest of equality reduces to
        // comparing iconUrl.
        if (other == null || other::class != this::class) return false
        
        if (iconUrl != (other as IdeaIconModel).iconUrl) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Example: with an iconUrl hash h this returns 0*31+h = h, the string's own hash.
        __r = __r*31 + iconUrl.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("IdeaIconModel (")
        printer.indent {
            print("iconUrl = "); iconUrl.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    //custom serializers
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // iconUrl is non-null by its type, so no presence flag is written here, unlike the
        // nullable fields written with writeNullable.
        buffer.writeString(iconUrl)
    }
}
