/*
 * Holds an avatar icon's target size, arc ratio and presentation, and converts it to and from an
 * rd buffer through its companion marshaller. write emits the Int, then the Double, then the
 * presentation, and read must take them back in that order, because the buffer carries no field
 * names. equals, hashCode and print each walk the same three fields, so a new field must be added
 * to all of them as well as to read and write.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class AvatarIconModel (
    val targetSize: Int,
    val arcRatio: Double,
    val presentation: AvatarIconPresentationModel
) : IconModel()
{
    //companion
    
    companion object : IMarshaller<AvatarIconModel> {
        override val _type: KClass<AvatarIconModel> = AvatarIconModel::class
        override val id: RdId get() = RdId(-4712403942689557436)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AvatarIconModel  {
            val targetSize = buffer.readInt()
            val arcRatio = buffer.readDouble()
            // The presentation is read polymorphically with the abstract companion as its
            // declaration, so the stream decides the concrete subtype, and the cast then narrows
            // the result.
            val presentation = ctx.serializers.readPolymorphic(ctx, buffer, AvatarIconPresentationModel) as AvatarIconPresentationModel
            return AvatarIconModel(targetSize, arcRatio, presentation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AvatarIconModel)  {
            buffer.writeInt(value.targetSize)
            buffer.writeDouble(value.arcRatio)
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as AvatarIconModel
        
        if (targetSize != other.targetSize) return false
        if (arcRatio != other.arcRatio) return false
        if (presentation != other.presentation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Fields are folded in declaration order with multiplier 31: with targetSize 2 this step
        // gives 2, which the next two steps multiply by 31 before adding each field's hash.
        __r = __r*31 + targetSize.hashCode()
        __r = __r*31 + arcRatio.hashCode()
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("AvatarIconModel (")
        printer.indent {
            print("targetSize = "); targetSize.print(printer); println()
            print("arcRatio = "); arcRatio.print(printer); println()
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
