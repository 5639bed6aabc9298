/*
 * Holds a value identifying a file editor by a composite id, a provider string and an index, and
 * serializes it through the companion marshaller. The companion's write emits compositeId through
 * RdFileEditorCompositeId's marshaller, then providerId as a string, then index as an int. Its
 * read consumes them in that same order, so the two methods must change together. Equality and
 * hashing cover all three fields, and print writes a multi-line, indented dump through a
 * PrettyPrinter.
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

data class RdFileEditorId (
    val compositeId: com.jetbrains.rd.ide.model.RdFileEditorCompositeId,
    val providerId: kotlin.String,
    val index: kotlin.Int
 ) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdFileEditorId> {
        override val _type: KClass<com.jetbrains.rd.ide.model.RdFileEditorId> = RdFileEditorId::class
        /**
         * A new RdId is created on every access of this property, each time from the same
         * constant.
         */
        override val id: RdId get() = RdId(-8135015893844232375)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileEditorId  {
            val compositeId_ = com.jetbrains.rd.ide.model.RdFileEditorCompositeId.read(ctx, buffer)
            val providerId_ = buffer.readString()
            val index_ = buffer.readInt()
            return RdFileEditorId(compositeId_, providerId_, index_)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileEditorId)  {
            com.jetbrains.rd.ide.model.RdFileEditorCompositeId.write(ctx, buffer, value.compositeId)
            buffer.writeString(value.providerId)
            buffer.writeInt(value.index)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This needs an exact class match rather than an instance check, so only another
        // RdFileEditorId can be equal.
        if (other == null || other::class != this::class) return false
        
        other as RdFileEditorId
        
        if (compositeId != other.compositeId) return false
        if (providerId != other.providerId) return false
        if (index != other.index) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // The hash folds the fields in declaration order: compositeId hash 1, providerId hash 2
        // and index 3 give ((0*31+1)*31+2)*31+3 = 1026.
        __r = __r*31 + compositeId.hashCode()
        __r = __r*31 + providerId.hashCode()
        __r = __r*31 + index.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileEditorId (")
        // Inside the indent block, print and println go to the printer, so each field line sits
        // one level deeper than the header.
        printer.indent {
            print("compositeId = "); compositeId.print(printer); println()
            print("providerId = "); providerId.print(printer); println()
            print("index = "); index.print(printer); println()
        }
        printer.print(")")
    }
}
