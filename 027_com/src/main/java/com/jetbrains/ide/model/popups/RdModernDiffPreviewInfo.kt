/*
 * Carries the data for a diff preview across the rd protocol: the original and modified text,
 * optional file name and path, the position where the change starts, optional syntax highlights
 * for each side and an optional editor selection. The companion object is the marshaller that
 * writes and reads the fields in one fixed order, so both ends must agree on that order. Value
 * equality and hashing cover all nine fields, and print renders them as an indented block for
 * debugging.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * An immutable snapshot. The highlight lists and the selection range may be null, and a null list
 * is a different value from an empty one.
 */
data class RdModernDiffPreviewInfo (
    val originalText: String,
    val modifiedText: String,
    val fileName: String?,
    val filePath: String?,
    val startLineIndex: Int,
    val startOffsetAbsolute: Int,
    val highlightsInOriginal: List<RdModernSyntaxHighlight>?,
    val highlightsInModified: List<RdModernSyntaxHighlight>?,
    val editorSelectionRange: RdTextRange?
) : IPrintable {
    
    /**
     * Registered as the serializer for this type. read and write must stay exact mirrors, because
     * the buffer holds no field names, only values in sequence.
     */
    companion object : IMarshaller<RdModernDiffPreviewInfo> {
        override val _type: KClass<RdModernDiffPreviewInfo> = RdModernDiffPreviewInfo::class
        /**
         * The getter builds a new RdId on each access, but always from the same constant, so every
         * access yields the same identifier.
         */
        override val id: RdId get() = RdId(-4219021353522257523)
        
        /**
         * Consumes fields in exactly the order write emits them. Reordering or skipping any step
         * would shift every later read onto the wrong bytes.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdModernDiffPreviewInfo  {
            val originalText = buffer.readString()
            val modifiedText = buffer.readString()
            // readNullable pairs with the writeNullable call at the same position in write, so an
            // absent name is still consumed before filePath is read.
            val fileName = buffer.readNullable { buffer.readString() }
            val filePath = buffer.readNullable { buffer.readString() }
            val startLineIndex = buffer.readInt()
            val startOffsetAbsolute = buffer.readInt()
            // The nested readNullable and readList keep a null list distinct from an empty one.
            // Each element is decoded by RdModernSyntaxHighlight with the same ctx.
            val highlightsInOriginal = buffer.readNullable { buffer.readList { RdModernSyntaxHighlight.read(ctx, buffer) } }
            val highlightsInModified = buffer.readNullable { buffer.readList { RdModernSyntaxHighlight.read(ctx, buffer) } }
            val editorSelectionRange = buffer.readNullable { RdTextRange.read(ctx, buffer) }
            return RdModernDiffPreviewInfo(originalText, modifiedText, fileName, filePath, startLineIndex, startOffsetAbsolute, highlightsInOriginal, highlightsInModified, editorSelectionRange)
        }
        
        /**
         * Adding a field means changing this method, read, equals, hashCode and print in the same
         * order, or old and new peers will misread each other.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdModernDiffPreviewInfo)  {
            buffer.writeString(value.originalText)
            buffer.writeString(value.modifiedText)
            buffer.writeNullable(value.fileName) { buffer.writeString(it) }
            buffer.writeNullable(value.filePath) { buffer.writeString(it) }
            buffer.writeInt(value.startLineIndex)
            buffer.writeInt(value.startOffsetAbsolute)
            buffer.writeNullable(value.highlightsInOriginal) { buffer.writeList(it) { v -> RdModernSyntaxHighlight.write(ctx, buffer, v) } }
            buffer.writeNullable(value.highlightsInModified) { buffer.writeList(it) { v -> RdModernSyntaxHighlight.write(ctx, buffer, v) } }
            buffer.writeNullable(value.editorSelectionRange) { RdTextRange.write(ctx, buffer, it) }
        }
        
        
    }
    /**
     * The lists are compared element by element, so equality also depends on
     * RdModernSyntaxHighlight.equals.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdModernDiffPreviewInfo
        
        if (originalText != other.originalText) return false
        if (modifiedText != other.modifiedText) return false
        if (fileName != other.fileName) return false
        if (filePath != other.filePath) return false
        if (startLineIndex != other.startLineIndex) return false
        if (startOffsetAbsolute != other.startOffsetAbsolute) return false
        if (highlightsInOriginal != other.highlightsInOriginal) return false
        if (highlightsInModified != other.highlightsInModified) return false
        if (editorSelectionRange != other.editorSelectionRange) return false
        
        return true
    }
    /**
     * Folds each field into the result with the multiplier 31, and a null field adds 0. With two
     * fields the result is (0*31 + h1)*31 + h2. Int overflow wraps silently, which is harmless for
     * a hash.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + originalText.hashCode()
        __r = __r*31 + modifiedText.hashCode()
        __r = __r*31 + if (fileName != null) fileName.hashCode() else 0
        __r = __r*31 + if (filePath != null) filePath.hashCode() else 0
        __r = __r*31 + startLineIndex.hashCode()
        __r = __r*31 + startOffsetAbsolute.hashCode()
        __r = __r*31 + if (highlightsInOriginal != null) highlightsInOriginal.hashCode() else 0
        __r = __r*31 + if (highlightsInModified != null) highlightsInModified.hashCode() else 0
        __r = __r*31 + if (editorSelectionRange != null) editorSelectionRange.hashCode() else 0
        return __r
    }
    /**
     * The lambda passed to indent runs with printer as receiver, so its print and println calls
     * write indented lines to the same printer.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdModernDiffPreviewInfo (")
        printer.indent {
            print("originalText = "); originalText.print(printer); println()
            print("modifiedText = "); modifiedText.print(printer); println()
            print("fileName = "); fileName.print(printer); println()
            print("filePath = "); filePath.print(printer); println()
            print("startLineIndex = "); startLineIndex.print(printer); println()
            print("startOffsetAbsolute = "); startOffsetAbsolute.print(printer); println()
            print("highlightsInOriginal = "); highlightsInOriginal.print(printer); println()
            print("highlightsInModified = "); highlightsInModified.print(printer); println()
            print("editorSelectionRange = "); editorSelectionRange.print(printer); println()
        }
        printer.print(")")
    }
}
