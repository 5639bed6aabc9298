/*
 * Holds one styled run of completion text and serializes it field by field. read and write must
 * keep the same order (text, isGrayed, effectStyle, fontStyle) because the buffer carries no field
 * names. Reordering the calls in only one of the two methods would misread every later field.
 * Equality, hashing and printing cover all four fields, and toString prints them on one line
 * through print.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * One piece of a completion item's presentation: its text, whether it is greyed, and its effect and font style.
 */
data class CompletionPresentationPart (
    val text: String,
    val isGrayed: Boolean,
    val effectStyle: EffectStyle,
    val fontStyle: FontStyle
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CompletionPresentationPart> {
        override val _type: KClass<CompletionPresentationPart> = CompletionPresentationPart::class
        override val id: RdId get() = RdId(-7293433370426964836)
        
        /**
         * Reads the four fields in the order write emits them and builds a new part; ctx is not
         * used here.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionPresentationPart  {
            val text = buffer.readString()
            val isGrayed = buffer.readBool()
            val effectStyle = buffer.readEnum<EffectStyle>()
            val fontStyle = buffer.readEnum<FontStyle>()
            return CompletionPresentationPart(text, isGrayed, effectStyle, fontStyle)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionPresentationPart)  {
            buffer.writeString(value.text)
            buffer.writeBool(value.isGrayed)
            buffer.writeEnum(value.effectStyle)
            buffer.writeEnum(value.fontStyle)
        }
    }
    //fields
    //methods
    //initializer
    //secondary constructor
    //equals trait
    override fun equals(other: Any?): Boolean  {
        // equals and hashCode are written out in full even though the class is a data class; both
        // cover all four fields, so equal parts always hash alike.
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as CompletionPresentationPart
        
        if (text != other.text) return false
        if (isGrayed != other.isGrayed) return false
        if (effectStyle != other.effectStyle) return false
        if (fontStyle != other.fontStyle) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the field hashes in declaration order with factor 31, and Int overflow wraps. With
        // field hashes a, b, c and d, the result is ((a*31+b)*31+c)*31+d. isGrayed contributes
        // Boolean.hashCode(), which is 1231 for true and 1237 for false on the JVM.
        var __r = 0
        __r = __r*31 + text.hashCode()
        __r = __r*31 + isGrayed.hashCode()
        __r = __r*31 + effectStyle.hashCode()
        __r = __r*31 + fontStyle.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionPresentationPart (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("isGrayed = "); isGrayed.print(printer); println()
            print("effectStyle = "); effectStyle.print(printer); println()
            print("fontStyle = "); fontStyle.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
