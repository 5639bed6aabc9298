/*
 * Highlighter subtype that adds a code vision entry to the HighlighterModel fields. On the wire
 * the entry comes first, followed by the inherited fields. The companion reads all of them itself
 * in a single pass. On write, however, it emits only the entry and hands the rest to writeBase, so
 * the field order in read must stay in step with what writeBase produces.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * A code vision lens over a range, as a client gets it: its [entry] on the range's highlighter. The entry travels ahead of
 * the highlighter's fields.
 */
class CodeVisionHighlighterModel (
    val entry: CodeVisionEntryBase,
    layer: Int,
    targetAreaIsExact: Boolean,
    documentVersion: AbstractDocumentVersion,
    greedyToLeft: Boolean,
    greedyToRight: Boolean,
    errorStripeMark: Boolean,
    lineMarkerRenderer: LineMarkerRendererModel?,
    textAttributesKey: TextAttributesKeyModel?,
    id: Long,
    properties: HighlighterProperties,
    startOffset: Int,
    endOffset: Int
) : HighlighterModel(layer, targetAreaIsExact, documentVersion, greedyToLeft, greedyToRight, errorStripeMark, lineMarkerRenderer,
                     textAttributesKey, id, properties, startOffset, endOffset) {
    //companion
    
    companion object : IMarshaller<CodeVisionHighlighterModel> {
        override val _type: KClass<CodeVisionHighlighterModel> = CodeVisionHighlighterModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeVisionHighlighterModel  {
            // The entry is read first because write sends it before calling writeBase. The
            // registry resolves its concrete CodeVisionEntryBase subtype from the payload.
            val entry = ctx.serializers.readPolymorphic(ctx, buffer, CodeVisionEntryBase)
            val layer = buffer.readInt()
            val targetAreaIsExact = buffer.readBool()
            // documentVersion is polymorphic but required, and unlike the renderer and attributes
            // key below it has no nullable form.
            val documentVersion = ctx.serializers.readPolymorphic(ctx, buffer, AbstractDocumentVersion)
            val greedyToLeft = buffer.readBool()
            val greedyToRight = buffer.readBool()
            val errorStripeMark = buffer.readBool()
            // This read and the next use the nullable polymorphic form, so either value may be
            // null.
            val lineMarkerRenderer = ctx.serializers.readPolymorphicNullable(ctx, buffer, LineMarkerRendererModel)
            val textAttributesKey = ctx.serializers.readPolymorphicNullable(ctx, buffer, TextAttributesKeyModel)
            val id = buffer.readLong()
            // properties has a fixed type and is read by its own marshaller, not through the
            // registry.
            val properties = HighlighterProperties.read(ctx, buffer)
            val startOffset = buffer.readInt()
            // The offsets come last. A lens over the text from offset 120 to 134 arrives as 120
            // and then 134.
            val endOffset = buffer.readInt()
            return CodeVisionHighlighterModel(entry, layer, targetAreaIsExact, documentVersion, greedyToLeft, greedyToRight, errorStripeMark,
                                              lineMarkerRenderer, textAttributesKey, id, properties, startOffset, endOffset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeVisionHighlighterModel)  {
            // The entry goes out first to match read. writeBase then has to write layer through
            // endOffset in exactly the order read expects them.
            ctx.serializers.writePolymorphic(ctx, buffer, value.entry)
            value.writeBase(ctx, buffer)
        }
    }
}
