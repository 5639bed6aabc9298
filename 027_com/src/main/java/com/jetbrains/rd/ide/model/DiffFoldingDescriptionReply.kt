/*
 * Pairs a description string with an anchor line number, and serializes them through the companion
 * marshaller as a string followed by an Int. read must consume the fields in the order write
 * produces them; swapping either side would misread the buffer. equals and hashCode compare both
 * fields, and print renders them in an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class DiffFoldingDescriptionReply (
    val description: String,
    val anchorLine: Int
) : IPrintable {
    
    companion object : IMarshaller<DiffFoldingDescriptionReply> {
        override val _type: KClass<DiffFoldingDescriptionReply> = DiffFoldingDescriptionReply::class
        override val id: RdId get() = RdId(5402706090557335767)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffFoldingDescriptionReply  {
            val description = buffer.readString()
            // The Int is read only after the string, matching the order used in write.
            val anchorLine = buffer.readInt()
            return DiffFoldingDescriptionReply(description, anchorLine)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffFoldingDescriptionReply)  {
            buffer.writeString(value.description)
            buffer.writeInt(value.anchorLine)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other.javaClass != this.javaClass) return false
        
        other as DiffFoldingDescriptionReply
        
        if (description != other.description) return false
        if (anchorLine != other.anchorLine) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + description.hashCode()
        // Int.hashCode is the value itself, so a description hash of 10 and anchorLine 5 give
        // 10*31+5 = 315.
        __r = __r*31 + anchorLine.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("DiffFoldingDescriptionReply (")
        printer.indent {
            print("description = "); description.print(printer); println()
            // The Int is printed through the same print extension as the string, inside the
            // indented block.
            print("anchorLine = "); anchorLine.print(printer); println()
        }
        printer.print(")")
    }
}
