/*
 * Carries a rectangle as four Ints, serialized in the order x, y, width, height, which is the same
 * order read restores them. Equality and hashing come from the data class, so two rectangles match
 * only when all four values match. print and toString give a single-line form built from the same
 * four fields.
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
 * A rectangle of a component, in its coordinates.
 */
data class ComponentRect (
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ComponentRect> {
        override val _type: KClass<ComponentRect> = ComponentRect::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ComponentRect  {
            // The values pass through unchecked, so a negative or zero width or height arrives
            // exactly as it was sent.
            val x = buffer.readInt()
            val y = buffer.readInt()
            val width = buffer.readInt()
            val height = buffer.readInt()
            return ComponentRect(x, y, width, height)
        }
        
        /**
         * Must write in the same order read uses, because the buffer carries no field names.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ComponentRect)  {
            buffer.writeInt(value.x)
            buffer.writeInt(value.y)
            buffer.writeInt(value.width)
            buffer.writeInt(value.height)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ComponentRect (")
        printer.indent {
            print("x = "); x.print(printer); println()
            print("y = "); y.print(printer); println()
            print("width = "); width.print(printer); println()
            print("height = "); height.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
