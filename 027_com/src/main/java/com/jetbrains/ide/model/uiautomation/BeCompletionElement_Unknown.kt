/*
 * Represents a completion element whose concrete subtype is unknown here: the four base fields
 * decoded normally, plus the rest of the payload as raw bytes. write rebuilds the layout read by
 * BeCompletionElement.readUnknownInstance, so the element can be passed on intact. Equality and
 * hashing compare the four base fields but not unknownId or unknownBytes. deepClone hands the same
 * property objects and the same array to the new instance.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass
import com.jetbrains.rd.ide.model.IconModel

class BeCompletionElement_Unknown (
    leftIcon: IconModel?,
    leftText: BeAbstractText,
    _rightIcon: RdProperty<IconModel?>,
    _rightText: RdOptionalProperty<BeRichText>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeCompletionElement(leftIcon, leftText, _rightIcon, _rightText), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeCompletionElement_Unknown> {
        override val _type: KClass<BeCompletionElement_Unknown> = BeCompletionElement_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeCompletionElement_Unknown  {
            // Only readUnknownInstance, which is given the payload size, builds this type; calling
            // read is treated as an error.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeCompletionElement_Unknown)  {
            // The fields go out in exactly the order in which readUnknownInstance reads them,
            // since they are decoded by position. writeNullable for leftIcon pairs with
            // readNullable on the read side.
            buffer.writeNullable(value.leftIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            ctx.serializers.writePolymorphic(ctx, buffer, value.leftText)
            RdProperty.write(ctx, buffer, value._rightIcon)
            RdOptionalProperty.write(ctx, buffer, value._rightText)
            // The leftover bytes go last, after the known fields, which is the same place they
            // were taken from.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as BeCompletionElement_Unknown
        
        if (leftIcon != other.leftIcon) return false
        if (leftText != other.leftText) return false
        if (_rightIcon != other._rightIcon) return false
        if (_rightText != other._rightText) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each step multiplies by 31 and adds the next hash, so field hashes a, b, c and d give
        // ((a*31+b)*31+c)*31+d, which wraps on Int overflow. A null leftIcon adds 0 through
        // Kotlin's nullable hashCode.
        __r = __r*31 + leftIcon.hashCode()
        __r = __r*31 + leftText.hashCode()
        __r = __r*31 + _rightIcon.hashCode()
        __r = __r*31 + _rightText.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Each member is printed as "name = value" on its own line inside an indented block.
        printer.println("BeCompletionElement_Unknown (")
        printer.indent {
            print("leftIcon = "); leftIcon.print(printer); println()
            print("leftText = "); leftText.print(printer); println()
            print("_rightIcon = "); _rightIcon.print(printer); println()
            print("_rightText = "); _rightText.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeCompletionElement_Unknown = BeCompletionElement_Unknown(leftIcon, leftText, _rightIcon, _rightText, unknownId, unknownBytes)
    
    /**
     * toString reuses print with a single-line printer.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
