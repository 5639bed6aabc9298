/*
 * Describes the options for opening a color chooser and converts them to and from the rd wire
 * format. The companion marshaller reads and writes the five fields in one fixed order. Null is
 * allowed for the caption and the preselected color. The color is written polymorphically, so its
 * concrete AbstractColor subtype survives the round trip. Equality, hashing and pretty-printing
 * all cover the same five fields.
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
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Immutable option set. When preselectedColor is null the chooser opens with no preset color, and
 * pickerType is one of the ColorPickerType constants.
 */
data class ColorChooserParam (
    val caption: String?,
    val preselectedColor: AbstractColor?,
    val enableOpacity: Boolean,
    val opacityInPercent: Boolean,
    val pickerType: ColorPickerType
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ColorChooserParam> {
        override val _type: KClass<ColorChooserParam> = ColorChooserParam::class
        override val id: RdId get() = RdId(-1597730387107154110)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorChooserParam  {
            // The read order must match write exactly: caption, preselectedColor, enableOpacity,
            // opacityInPercent, pickerType. Swapping any two would misread every field after them.
            val caption = buffer.readNullable { buffer.readString() }
            // The concrete color class is chosen from the serializers registered in ctx, so that
            // subtype must be registered on both ends.
            val preselectedColor = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor }
            val enableOpacity = buffer.readBool()
            val opacityInPercent = buffer.readBool()
            // The enum is read back from what writeEnum stored. Both sides need the same
            // ColorPickerType constants, or the value maps to the wrong picker or fails.
            val pickerType = buffer.readEnum<ColorPickerType>()
            return ColorChooserParam(caption, preselectedColor, enableOpacity, opacityInPercent, pickerType)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorChooserParam)  {
            // Both nullable fields go through writeNullable, which records presence so that
            // readNullable can return null without reading a value.
            buffer.writeNullable(value.caption) { buffer.writeString(it) }
            buffer.writeNullable(value.preselectedColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeBool(value.enableOpacity)
            buffer.writeBool(value.opacityInPercent)
            buffer.writeEnum(value.pickerType)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // A different runtime class is never equal. After the cast, every one of the five fields
        // must match.
        if (other == null || other::class != this::class) return false
        
        other as ColorChooserParam
        
        if (caption != other.caption) return false
        if (preselectedColor != other.preselectedColor) return false
        if (enableOpacity != other.enableOpacity) return false
        if (opacityInPercent != other.opacityInPercent) return false
        if (pickerType != other.pickerType) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Standard 31-multiplier fold, with null fields counting as 0. Example: null caption, null
        // color, enableOpacity false (1237) and opacityInPercent true (1231) give 0, 0, 1237, then
        // 1237*31+1231=39578 before pickerType is folded in.
        __r = __r*31 + if (caption != null) caption.hashCode() else 0
        __r = __r*31 + if (preselectedColor != null) preselectedColor.hashCode() else 0
        __r = __r*31 + enableOpacity.hashCode()
        __r = __r*31 + opacityInPercent.hashCode()
        __r = __r*31 + pickerType.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorChooserParam (")
        // Prints each field on its own indented line between the opening header and the closing
        // parenthesis.
        printer.indent {
            print("caption = "); caption.print(printer); println()
            print("preselectedColor = "); preselectedColor.print(printer); println()
            print("enableOpacity = "); enableOpacity.print(printer); println()
            print("opacityInPercent = "); opacityInPercent.print(printer); println()
            print("pickerType = "); pickerType.print(printer); println()
        }
        printer.print(")")
    }
}
