/*
 * Describes an icon built from an ImageIconModel plus an optional initial scale and an optional
 * color filter, and marshals it in that fixed order. The companion's read decodes the image model
 * directly, then each optional value behind its flag. The private write emits the same sequence
 * through writeNullable, so the two must change together. Equality and hashing cover all three
 * fields with null handled explicitly, and toString reuses print through a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CustomImageIconModel (
    val model: ImageIconModel,
    val initialScale: Float?,
    val colorFilter: ColorFilterModel?
) : IconModel()  {
    //companion
    
    @Suppress("UNUSED_PARAMETER")
    companion object : IMarshaller<CustomImageIconModel> {
        override val _type: KClass<CustomImageIconModel> = CustomImageIconModel::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CustomImageIconModel  {
            // The image model is not nullable, so no flag precedes it.
            val model = ImageIconModel.read(ctx, buffer)
            // each nullable value is preceded by a presence flag
            val initialScale = if (buffer.readBoolean()) buffer.readFloat() else null
            // Example: with no scale but a filter present, the reader sees flag false, then flag
            // true, then the filter's own encoding.
            val colorFilter = if (buffer.readBoolean()) ColorFilterModel.read(ctx, buffer) else null
            return CustomImageIconModel(model, initialScale, colorFilter)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CustomImageIconModel)  {
            value.write(ctx, buffer)
        }
        
        
        override val id: RdId get() = RdId(5001228444410309017L)
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        ImageIconModel.write(ctx, buffer, model)
        // writeNullable emits the flag the reader checks, followed by the float only when
        // initialScale is non-null.
        buffer.writeNullable(initialScale) { buffer.writeFloat(it) }
        buffer.writeNullable(colorFilter) { ColorFilterModel.write(ctx, buffer, it) }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as CustomImageIconModel
        
        if (model != other.model) return false
        if (initialScale != other.initialScale) return false
        if (colorFilter != other.colorFilter) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + model.hashCode()
        // A null field contributes 0; with both optionals null and model hashing to m, the result
        // is (m*31)*31 = 961m.
        __r = __r*31 + if (initialScale != null) initialScale.hashCode() else 0
        __r = __r*31 + if (colorFilter != null) colorFilter.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CustomImageIconModel (")
        printer.indent {
            print("model = "); model.print(printer); println()
            print("initialScale = "); initialScale.print(printer); println()
            print("colorFilter = "); colorFilter.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
