/*
 * Stores one string id as the Before kind of CodeVisionRelativeOrdering and mirrors the After
 * class in every member. The type is told apart on the wire only by its companion's type id,
 * because the marshaller writes just the string. An equal id does not make a Before equal to an
 * After, since equals also compares the exact class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CodeVisionRelativeOrderingBefore (
    val id: String
) : CodeVisionRelativeOrdering() {
    //companion
    
    companion object : IMarshaller<CodeVisionRelativeOrderingBefore> {
        override val _type: KClass<CodeVisionRelativeOrderingBefore> = CodeVisionRelativeOrderingBefore::class
        /**
         * This type id must differ from the After companion's, or polymorphic reads could not tell
         * the two orderings apart.
         */
        override val id: RdId get() = RdId(5276845963501699879)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeVisionRelativeOrderingBefore  {
            // The read consumes exactly the one string that write produces and nothing else.
            val id = buffer.readString()
            return CodeVisionRelativeOrderingBefore(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeVisionRelativeOrderingBefore)  {
            buffer.writeString(value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing the exact classes stops an After with the same id from matching.
        if (other == null || other::class != this::class) return false
        
        other as CodeVisionRelativeOrderingBefore
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a single field the hash is just id.hashCode(), so two equal instances always hash
        // the same.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeVisionRelativeOrderingBefore (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Printing happens in single-line mode, so, for example, an id of "x" renders inside one line
     * without the indented layout.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
