package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/**
 * One highlighter of a host markup model as a client gets it: its id, range and the document version the range belongs to,
 * how it paints (layer, attributes key, properties) and how its range grows with typing at its ends.
 */
abstract class HighlighterModel (
    val layer: Int,
    val targetAreaIsExact: Boolean,
    val documentVersion: AbstractDocumentVersion,
    val greedyToLeft: Boolean,
    val greedyToRight: Boolean,
    val errorStripeMark: Boolean,
    val lineMarkerRenderer: LineMarkerRendererModel?,
    val textAttributesKey: TextAttributesKeyModel?,
    val id: Long,
    val properties: HighlighterProperties,
    val startOffset: Int,
    val endOffset: Int
) : IPrintable {
    /** Writes the fields every highlighter has, in declaration order; a subclass writes its own after them. */
    protected fun writeBase(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeInt(layer)
        buffer.writeBool(targetAreaIsExact)
        ctx.serializers.writePolymorphic(ctx, buffer, documentVersion)
        buffer.writeBool(greedyToLeft)
        buffer.writeBool(greedyToRight)
        buffer.writeBool(errorStripeMark)
        ctx.serializers.writePolymorphic(ctx, buffer, lineMarkerRenderer)
        ctx.serializers.writePolymorphic(ctx, buffer, textAttributesKey)
        buffer.writeLong(id)
        HighlighterProperties.write(ctx, buffer, properties)
        buffer.writeInt(startOffset)
        buffer.writeInt(endOffset)
    }

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("${this::class.simpleName} (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("layer = "); layer.print(printer); println()
            print("properties = "); properties.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
