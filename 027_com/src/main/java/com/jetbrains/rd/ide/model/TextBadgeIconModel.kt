/*
 * Holds the settings for an icon drawn as a text badge and moves them across the rd protocol. The
 * companion marshaller's read rebuilds an instance field by field from a buffer, and its write
 * hands off to the private instance write, which emits the same fields in the same order. Nullable
 * fields travel inside readNullable/writeNullable wrappers, the three colors go through the
 * context's polymorphic serializers, and insets uses RectangleModel's own marshaller. equals,
 * hashCode and print each walk all eleven properties in declaration order.
 */
package com.jetbrains.rd.ide.model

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
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class TextBadgeIconModel (
    val text: String?,
    val fontSize: Float,
    val fontStyle: FontStyle?,
    val fontHash: Int,
    val fontTransform: DoubleArray?,
    val round: Int,
    val withBorders: Boolean,
    val foreground: AbstractColor?,
    val background: AbstractColor?,
    val borderColor: AbstractColor?,
    val insets: RectangleModel
) : IconModel()
{
    companion object : IMarshaller<TextBadgeIconModel> {
        override val _type: KClass<TextBadgeIconModel> = TextBadgeIconModel::class
        /**
         * Constant type identifier for this marshaller; the getter builds a new RdId with the same
         * value on each access.
         */
        override val id: RdId get() = RdId(-4263490996490495539)
        
        /**
         * Fields are consumed strictly in the order write produces them. If one side is reordered,
         * every later field is decoded from the wrong bytes. The casts narrow each polymorphic
         * result to AbstractColor.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextBadgeIconModel  {
            val text = buffer.readNullable { buffer.readString() }
            val fontSize = buffer.readFloat()
            val fontStyle = buffer.readNullable { buffer.readEnum<FontStyle>() }
            val fontHash = buffer.readInt()
            val fontTransform = buffer.readNullable { buffer.readDoubleArray() }
            val round = buffer.readInt()
            val withBorders = buffer.readBool()
            // Each color is preceded by a presence flag. When the color is present, the
            // polymorphic serializer reads the concrete AbstractColor subtype rather than a fixed
            // layout.
            val foreground = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor }
            val background = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor }
            val borderColor = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor }
            // insets is non-null, so it is read directly with no presence flag.
            val insets = RectangleModel.read(ctx, buffer)
            return TextBadgeIconModel(text, fontSize, fontStyle, fontHash, fontTransform, round, withBorders, foreground, background, borderColor, insets)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextBadgeIconModel)  {
            // Delegates to the private instance write, which keeps the field layout defined in one
            // place inside the class.
            value.write(ctx, buffer)
        }
    }
    
    /**
     * Emits nullable text, float, nullable enum, int, nullable double array, int, bool, three
     * nullable polymorphic colors, then the rectangle. This sequence must stay identical to the
     * one in the companion read.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeNullable(text) { buffer.writeString(it) }
        buffer.writeFloat(fontSize)
        buffer.writeNullable(fontStyle) { buffer.writeEnum(it) }
        buffer.writeInt(fontHash)
        buffer.writeNullable(fontTransform) { buffer.writeDoubleArray(it) }
        buffer.writeInt(round)
        buffer.writeBool(withBorders)
        buffer.writeNullable(foreground) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeNullable(background) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeNullable(borderColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        RectangleModel.write(ctx, buffer, insets)
    }
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes makes an instance unequal to any other IconModel subtype, even
        // when the shared values match.
        if (other?.javaClass != javaClass) return false
        
        other as TextBadgeIconModel
        
        if (text != other.text) return false
        if (fontSize != other.fontSize) return false
        if (fontStyle != other.fontStyle) return false
        if (fontHash != other.fontHash) return false
        if (fontTransform != other.fontTransform) return false
        if (round != other.round) return false
        if (withBorders != other.withBorders) return false
        if (foreground != other.foreground) return false
        if (background != other.background) return false
        if (borderColor != other.borderColor) return false
        if (insets != other.insets) return false
        
        return true
    }
    
    override fun hashCode(): Int  {
        // Folds the fields with a multiplier of 31 in declaration order, and a null field adds 0.
        // For example, with text null the first step yields 0, and the next step is 0*31 plus
        // fontSize's hash. fontTransform is hashed by array content. Int overflow simply wraps
        // around.
        var __r = 0
        __r = __r*31 + if (text != null) text.hashCode() else 0
        __r = __r*31 + fontSize.hashCode()
        __r = __r*31 + if (fontStyle != null) fontStyle.hashCode() else 0
        __r = __r*31 + fontHash.hashCode()
        __r = __r*31 + if (fontTransform != null) fontTransform.contentHashCode() else 0
        __r = __r*31 + round.hashCode()
        __r = __r*31 + withBorders.hashCode()
        __r = __r*31 + if (foreground != null) foreground.hashCode() else 0
        __r = __r*31 + if (background != null) background.hashCode() else 0
        __r = __r*31 + if (borderColor != null) borderColor.hashCode() else 0
        __r = __r*31 + insets.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        // Multi-line form: one "name = value" line per field, indented between the opening and
        // closing parentheses.
        printer.println("TextBadgeIconModel (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("fontSize = "); fontSize.print(printer); println()
            print("fontStyle = "); fontStyle.print(printer); println()
            print("fontHash = "); fontHash.print(printer); println()
            print("fontTransform = "); fontTransform.print(printer); println()
            print("round = "); round.print(printer); println()
            print("withBorders = "); withBorders.print(printer); println()
            print("foreground = "); foreground.print(printer); println()
            print("background = "); background.print(printer); println()
            print("borderColor = "); borderColor.print(printer); println()
            print("insets = "); insets.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Runs the same print logic through a single-line PrettyPrinter, so toString and print always
     * list the same fields.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
