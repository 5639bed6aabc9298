/*
 * Carries an intention preview across an rd protocol connection: a list of diff previews, plus an
 * optional highlighting message, inspection title and severity icon. The companion marshaller
 * writes the diff list first, then each nullable field as a presence flag followed by its value.
 * `read` consumes the fields in that same order, so the two methods must change together. `equals`
 * and `hashCode` cover all four fields, and `print` backs both the multi-line dump and the
 * single-line `toString`.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RichAttributedTextModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdModernPreviewInfo (
    val diffs: List<RdModernDiffPreviewInfo>,
    val highlightingMessage: RichAttributedTextModel?,
    val inspectionTitle: String?,
    val inspectionSeverityIcon: IconModel?
) : RdIntentionPreviewInfo() {
    
    /**
     * Serializer looked up by `id`; any field added, removed or reordered in `write` must be
     * mirrored in `read`, or every later value in the buffer is misread.
     */
    companion object : IMarshaller<RdModernPreviewInfo> {
        override val _type: KClass<RdModernPreviewInfo> = RdModernPreviewInfo::class
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(8765571072222021842L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdModernPreviewInfo  {
            val diffs = buffer.readList { RdModernDiffPreviewInfo.read(ctx, buffer) }
            // Each nullable field starts with the boolean flag that `writeNullable` emitted; false
            // means nothing else was written for that field.
            val highlightingMessage = if (buffer.readBoolean()) RichAttributedTextModel.read(ctx, buffer) else null
            val inspectionTitle = if (buffer.readBoolean()) buffer.readString() else null
            // Goes through the context's polymorphic serializers, so whatever concrete `IconModel`
            // subtype was written is rebuilt, not a fixed type.
            val inspectionSeverityIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel else null
            return RdModernPreviewInfo(diffs, highlightingMessage, inspectionTitle, inspectionSeverityIcon)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdModernPreviewInfo)  {
            buffer.writeList(value.diffs) { v -> RdModernDiffPreviewInfo.write(ctx, buffer, v) }
            buffer.writeNullable(value.highlightingMessage) { it -> RichAttributedTextModel.write(ctx, buffer, it) }
            buffer.writeNullable(value.inspectionTitle) { it -> buffer.writeString(it) }
            buffer.writeNullable(value.inspectionSeverityIcon) { it -> ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class match, so an instance of a subclass never equals this one even with
        // identical fields.
        if (other == null || other::class != this::class) return false
        
        other as RdModernPreviewInfo
        
        if (diffs != other.diffs) return false
        if (highlightingMessage != other.highlightingMessage) return false
        if (inspectionTitle != other.inspectionTitle) return false
        if (inspectionSeverityIcon != other.inspectionSeverityIcon) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Example: with empty `diffs` and all three nullables null, the result is 1 (the empty
        // list's hash), then 31, 961 and finally 29791.
        __r = __r*31 + diffs.hashCode()
        __r = __r*31 + if (highlightingMessage != null) highlightingMessage.hashCode() else 0
        __r = __r*31 + if (inspectionTitle != null) inspectionTitle.hashCode() else 0
        __r = __r*31 + if (inspectionSeverityIcon != null) inspectionSeverityIcon.hashCode() else 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdModernPreviewInfo (")
        printer.indent {
            print("diffs = "); diffs.print(printer); println()
            print("highlightingMessage = "); highlightingMessage.print(printer); println()
            print("inspectionTitle = "); inspectionTitle.print(printer); println()
            print("inspectionSeverityIcon = "); inspectionSeverityIcon.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // The single-line printer collapses the indented layout from `print` onto one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
