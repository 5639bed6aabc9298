/*
 * Models a mouse shortcut made of a button, a modifiers value and a click count, stored as three
 * ints. The companion marshaller reads and writes them as three consecutive ints in that order.
 * Equality, hashing and printing use the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class MouseShortcutModel (
    val button: Int,
    val modifiers: Int,
    val clickCount: Int
) : ShortcutModel()  {
    //companion
    
    companion object : IMarshaller<MouseShortcutModel> {
        override val id: RdId get() = RdId(3951538983944605521)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<MouseShortcutModel> = MouseShortcutModel::class as KClass<MouseShortcutModel>
        
        /**
         * Reads the three ints in the order that write emits them. Swapping two would silently mix
         * up values, because all three have the same type.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseShortcutModel  {
            val button = buffer.readInt()
            val modifiers = buffer.readInt()
            val clickCount = buffer.readInt()
            return MouseShortcutModel(button, modifiers, clickCount)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseShortcutModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeInt(button)
        buffer.writeInt(modifiers)
        buffer.writeInt(clickCount)
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Returns false for null and for other ShortcutModel subtypes, even if they hold the same
        // numbers.
        if (javaClass != other?.javaClass) return false
        
        other as MouseShortcutModel
        
        if (button != other.button) return false
        if (modifiers != other.modifiers) return false
        if (clickCount != other.clickCount) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Example: button=1, modifiers=0, clickCount=2 gives 0*31+1 = 1, then 1*31+0 = 31, then
        // 31*31+2 = 963.
        var __r = 0
        __r = __r*31 + button.hashCode()
        __r = __r*31 + modifiers.hashCode()
        __r = __r*31 + clickCount.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("MouseShortcutModel (")
        printer.indent {
            print("button = "); button.print(printer); println()
            print("modifiers = "); modifiers.print(printer); println()
            print("clickCount = "); clickCount.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Returns the output of print from a single-line PrettyPrinter, giving the same field listing
     * on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
