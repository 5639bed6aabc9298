/*
 * Carries a list of selected item indices as a data constant that can be marshalled and compared
 * by value. The companion writes the list as ints through writeList and reads it back in the same
 * order, so an empty list comes back empty. Equality and hashing depend only on the list, and
 * toString reuses the pretty printer in single-line mode.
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
 * Indices of the selected items.
 */
class SelectedItemsConstant (
    val items: List<Int>
) : RdDataConstant()
 {
    //companion
    
    companion object : IMarshaller<SelectedItemsConstant> {
        override val _type: KClass<SelectedItemsConstant> = SelectedItemsConstant::class
        
        override val id: RdId get() = RdId(-2626232259649852842)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SelectedItemsConstant {
            // Each element is read as an Int in the order it was written, so index order is kept.
            val items = buffer.readList { buffer.readInt() }
            return SelectedItemsConstant(items)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SelectedItemsConstant)  {
            buffer.writeList(value.items) { v -> buffer.writeInt(v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes means an instance of a subclass never equals an instance of
        // this class, even when both hold the same items.
        if (other == null || other::class != this::class) return false
        
        other as SelectedItemsConstant
        
        if (items != other.items) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Because __r starts at 0, the result equals items.hashCode(); for an empty list that is
        // 0*31 + 1 = 1.
        __r = __r*31 + items.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SelectedItemsConstant (")
        printer.indent {
            print("items = "); items.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // Single-line mode puts the output that print would spread over several lines onto one
        // line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
