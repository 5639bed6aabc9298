/*
 * Holds an integer rectangle as x, y, width and height and marshals it as four Ints in that order,
 * with no id prefix. Equality and hashing compare all four fields, and print lays them out one per
 * indented line.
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

/** Represents rectangle */
data class RectangleModel (
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
) : IPrintable {

    companion object : IMarshaller<RectangleModel> {
        override val _type: KClass<RectangleModel> = RectangleModel::class

        override val id: RdId get() = RdId(-6601773586349221395)

        @Suppress("UNUSED_PARAMETER")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RectangleModel  {
            // There is no range check here, so a negative width or height is read back as is.
            val x = buffer.readInt()
            val y = buffer.readInt()
            val width = buffer.readInt()
            val height = buffer.readInt()
            return RectangleModel(x, y, width, height)
        }


        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RectangleModel)  {
            value.write(ctx, buffer)
        }
    }
    /**
     * An instance of another runtime class is never equal, even when its fields match.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other.javaClass != this.javaClass) return false
        other as RectangleModel
        if (x != other.x) return false
        if (y != other.y) return false
        if (width != other.width) return false
        if (height != other.height) return false
        return true
    }
    /**
     * Folds the fields with a multiplier of 31 and wraps on Int overflow; for x=1, y=2, width=3,
     * height=4 the steps give 1, 33, 1026, then 31810.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + x.hashCode()
        __r = __r*31 + y.hashCode()
        __r = __r*31 + width.hashCode()
        __r = __r*31 + height.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RectangleModel (")
        printer.indent {
            print("x = "); x.print(printer); println()
            print("y = "); y.print(printer); println()
            print("width = "); width.print(printer); println()
            print("height = "); height.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The write order must match read in the companion, because swapping two writeInt calls would
     * silently swap those fields on the other side.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeInt(x)
        buffer.writeInt(y)
        buffer.writeInt(width)
        buffer.writeInt(height)
    }

}
