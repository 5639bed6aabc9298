/*
 * A list of Long ids moved as one value. It is read and written element by element in list order.
 * Equality and hashing follow the list, so both the order of the ids and any duplicates count.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The ids of highlighters sent to a client: those the host removed, or those the client asks to be sent again.
 */
class HighlighterIdList (
    val elements: List<Long>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<HighlighterIdList> {
        override val _type: KClass<HighlighterIdList> = HighlighterIdList::class
        
        /**
         * readList runs its block with the buffer as receiver, so readLong reads from that buffer
         * once for each element.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlighterIdList  = HighlighterIdList(buffer.readList { readLong() })
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlighterIdList)  {
            // Ids are written in list order. Since equals compares the lists, [1, 2] and [2, 1]
            // are different values.
            buffer.writeList(value.elements) { v -> writeLong(v) }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  = this === other || (other is HighlighterIdList && elements == other.elements)
    //hash code trait
    override fun hashCode(): Int  = elements.hashCode()
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlighterIdList (")
        printer.indent {
            // Each id is printed through the list's print extension in its stored order.
            print("elements = "); elements.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
