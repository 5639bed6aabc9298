/*
 * Holds one string id as the After kind of CodeVisionRelativeOrdering, the element type of a
 * provider's orderingConstraints list. The companion marshaller writes only that string, and the
 * surrounding polymorphic writer records which subclass it is. Equality and hashing depend on the
 * exact class and the id, so an After and a Before with the same id are not equal.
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
 * Relative ordering
 */
class CodeVisionRelativeOrderingAfter (
    val id: String
) : CodeVisionRelativeOrdering() {
    //companion
    
    companion object : IMarshaller<CodeVisionRelativeOrderingAfter> {
        override val _type: KClass<CodeVisionRelativeOrderingAfter> = CodeVisionRelativeOrderingAfter::class
        /**
         * This companion id is an RdId, but inside instance members a bare id refers to the String
         * field.
         */
        override val id: RdId get() = RdId(-2210004204237542092)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeVisionRelativeOrderingAfter  {
            // No rd id is read, because this is a plain value rather than a bindable model.
            val id = buffer.readString()
            return CodeVisionRelativeOrderingAfter(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeVisionRelativeOrderingAfter)  {
            buffer.writeString(value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An exact class comparison is used instead of an is-check, so subclasses of the same base
        // with the same id never compare equal.
        if (other == null || other::class != this::class) return false
        
        other as CodeVisionRelativeOrderingAfter
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0 gives 0*31 + id.hashCode(), which is just the string's hash, and it
        // matches equals because only id is compared.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeVisionRelativeOrderingAfter (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * toString reuses print with a single-line printer, so log output matches the pretty-printed
     * form without line breaks.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
