/*
 * Carries a text-control identifier and a line number, and serializes them with the companion
 * marshaller. editorId goes through the context's polymorphic serializers, so its concrete
 * TextControlId subtype travels with it, while lineNumber follows as a plain Int. read takes the
 * fields in the same order write emits them. equals and hashCode combine both fields; print shows
 * them indented.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class DiffFoldingDescriptionRequest (
    val editorId: TextControlId,
    val lineNumber: Int
) : IPrintable {
    
    companion object : IMarshaller<DiffFoldingDescriptionRequest> {
        override val _type: KClass<DiffFoldingDescriptionRequest> = DiffFoldingDescriptionRequest::class
        override val id: RdId get() = RdId(8465468313216844092)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffFoldingDescriptionRequest  {
            // TextControlId's companion is cast to IAbstractDeclaration to serve as the declared
            // base type; readPolymorphic then picks the concrete subtype from what
            // writePolymorphic put in the buffer.
            val editorId = ctx.serializers.readPolymorphic<TextControlId>(ctx, buffer, TextControlId as IAbstractDeclaration<TextControlId>)
            val lineNumber = buffer.readInt()
            return DiffFoldingDescriptionRequest(editorId, lineNumber)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffFoldingDescriptionRequest)  {
            // No type argument is given here, because the runtime class of editorId decides how it
            // is written.
            ctx.serializers.writePolymorphic(ctx, buffer, value.editorId)
            buffer.writeInt(value.lineNumber)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other.javaClass != this.javaClass) return false
        
        other as DiffFoldingDescriptionRequest
        
        if (editorId != other.editorId) return false
        if (lineNumber != other.lineNumber) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // editorId's hashCode comes from its concrete type, so equal requests hash alike only if
        // that type keeps equals and hashCode consistent.
        __r = __r*31 + editorId.hashCode()
        __r = __r*31 + lineNumber.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("DiffFoldingDescriptionRequest (")
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
            print("lineNumber = "); lineNumber.print(printer); println()
        }
        printer.print(")")
    }
}
