/*
 * Holds a float background alpha alongside a wrapped inlay presentation, and gives the pair value
 * equality, a hash, pretty-printing and a binary form. The companion marshaller writes the
 * presentation polymorphically and then the alpha as a float. Reading takes the same order, so
 * read and write must change together.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RoundWithBackgroundPresentationModel (
    val backgroundAlpha: Float,
    presentation: InlayPresentationModel
) : BaseStaticDelegatePresentationModel(presentation) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is-check means an instance of any other
        // class, subclasses included, is never equal to this one.
        if (other?.javaClass != javaClass) return false

        other as RoundWithBackgroundPresentationModel

        if (backgroundAlpha != other.backgroundAlpha) return false
        if (presentation != other.presentation) return false

        return true
    }

    override fun hashCode(): Int {
        var __r = 0
        // This is a 31-multiplier fold over the same two fields that equals compares, so equal
        // objects hash alike: alpha hash a and presentation hash p give (0*31 + a)*31 + p = a*31 +
        // p.
        __r = __r*31 + backgroundAlpha.hashCode()
        __r = __r*31 + presentation.hashCode()
        return __r
    }

    override fun print(printer: PrettyPrinter) {
        printer.println("RoundWithBackgroundPresentationModel (")
        printer.indent {
            print("backgroundAlpha = "); backgroundAlpha.print(printer); println()
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }

    companion object : IMarshaller<RoundWithBackgroundPresentationModel> {
        override val _type: KClass<RoundWithBackgroundPresentationModel> = RoundWithBackgroundPresentationModel::class
        override val id: RdId get() = RdId(-3307497947156070592)

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RoundWithBackgroundPresentationModel  {
            // The presentation comes first in the stream, matching write, and is read
            // polymorphically so any presentation subtype can be carried; the cast only narrows
            // the result.
            val presentation = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            val backgroundAlpha = buffer.readFloat()
            return RoundWithBackgroundPresentationModel(backgroundAlpha, presentation)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RoundWithBackgroundPresentationModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
            buffer.writeFloat(value.backgroundAlpha)
        }


    }
}
