/*
 * Holds one grid cell's layout constraints as an immutable value: position, span, alignments, two
 * margins and an optional width group. The companion marshaller's read and the private write move
 * the same eleven fields through a buffer in the same fixed order. A round trip therefore depends
 * on both sides keeping that order. Equality, hashing and pretty printing each cover all eleven
 * fields too.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Every constructor field is used by read, write, equals, hashCode and print. Adding or reordering
 * a field means changing all five together, or round trips and comparisons quietly drop it.
 */
data class BeGridConstraints (
  val gridIndex: Int, 
  val x: Int, 
  val y: Int, 
  val width: Int, 
  val height: Int, 
  val horizontalAlign: BeAlignment, 
  val verticalAlign: BeAlignment, 
  val baselineAlign: Boolean, 
  val gaps: BeMargin, 
  val visualPaddings: BeMargin, 
  val widthGroup: String?
) : IPrintable {
    
    companion object : IMarshaller<BeGridConstraints> {
        override val _type: KClass<BeGridConstraints> = BeGridConstraints::class
        override val id: RdId get() = RdId(1014519218870247546)
        
        /**
         * Fields are consumed in the exact order write emits them: five ints, two enums, a bool,
         * two margins, then the nullable string. One mismatch shifts every later field.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeGridConstraints  {
            val gridIndex = buffer.readInt()
            val x = buffer.readInt()
            val y = buffer.readInt()
            val width = buffer.readInt()
            val height = buffer.readInt()
            val horizontalAlign = buffer.readEnum<BeAlignment>()
            val verticalAlign = buffer.readEnum<BeAlignment>()
            val baselineAlign = buffer.readBool()
            // gaps and visualPaddings share the type BeMargin, so swapping these two reads would
            // not fail. It would silently exchange the two values.
            val gaps = BeMargin.read(ctx, buffer)
            val visualPaddings = BeMargin.read(ctx, buffer)
            // readNullable here pairs with writeNullable in write, so a null widthGroup is kept
            // distinct from a string value.
            val widthGroup = buffer.readNullable { buffer.readString() }
            return BeGridConstraints(gridIndex, x, y, width, height, horizontalAlign, verticalAlign, baselineAlign, gaps, visualPaddings, widthGroup)
        }
        
        /**
         * The companion delegates to the instance's private write, so the wire layout is defined
         * in one place next to this class.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeGridConstraints)  {
            value.write(ctx, buffer)
        }
        
        
    }
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeInt(gridIndex)
        buffer.writeInt(x)
        buffer.writeInt(y)
        buffer.writeInt(width)
        buffer.writeInt(height)
        buffer.writeEnum(horizontalAlign)
        buffer.writeEnum(verticalAlign)
        buffer.writeBool(baselineAlign)
        BeMargin.write(ctx, buffer, gaps)
        BeMargin.write(ctx, buffer, visualPaddings)
        buffer.writeNullable(widthGroup) { buffer.writeString(it) }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes rejects any other type before the cast below.
        if (other == null || other::class != this::class) return false
        
        other as BeGridConstraints
        
        if (gridIndex != other.gridIndex) return false
        if (x != other.x) return false
        if (y != other.y) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (horizontalAlign != other.horizontalAlign) return false
        if (verticalAlign != other.verticalAlign) return false
        if (baselineAlign != other.baselineAlign) return false
        if (gaps != other.gaps) return false
        if (visualPaddings != other.visualPaddings) return false
        if (widthGroup != other.widthGroup) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Each field is folded in declaration order as r*31 + hash. For example, gridIndex 1 and x
        // 2 give 1*31 + 2 = 33 after two steps. Later steps may overflow Int and wrap, which is
        // harmless for a hash.
        var __r = 0
        __r = __r*31 + gridIndex.hashCode()
        __r = __r*31 + x.hashCode()
        __r = __r*31 + y.hashCode()
        __r = __r*31 + width.hashCode()
        __r = __r*31 + height.hashCode()
        __r = __r*31 + horizontalAlign.hashCode()
        __r = __r*31 + verticalAlign.hashCode()
        __r = __r*31 + baselineAlign.hashCode()
        __r = __r*31 + gaps.hashCode()
        __r = __r*31 + visualPaddings.hashCode()
        // A null widthGroup contributes 0 to the hash.
        __r = __r*31 + if (widthGroup != null) widthGroup.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The output is a multi-line block with one indented "name = value" line per field, closed
        // by ")".
        printer.println("BeGridConstraints (")
        printer.indent {
            print("gridIndex = "); gridIndex.print(printer); println()
            print("x = "); x.print(printer); println()
            print("y = "); y.print(printer); println()
            print("width = "); width.print(printer); println()
            print("height = "); height.print(printer); println()
            print("horizontalAlign = "); horizontalAlign.print(printer); println()
            print("verticalAlign = "); verticalAlign.print(printer); println()
            print("baselineAlign = "); baselineAlign.print(printer); println()
            print("gaps = "); gaps.print(printer); println()
            print("visualPaddings = "); visualPaddings.print(printer); println()
            print("widthGroup = "); widthGroup.print(printer); println()
        }
        printer.print(")")
    }
}
