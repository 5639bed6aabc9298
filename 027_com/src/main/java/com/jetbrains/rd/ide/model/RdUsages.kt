package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/**
 * Where a usage stands in its document: its line and column, the occurrence's range within the line's text, its offsets, and the
 * document's path (its moniker). Written from its callers: the backend's usage view and the frontend's usages (no wire marshaller:
 * nothing sends it yet).
 */
data class RdUsagePosition(
    val line: Int,
    val column: Int,
    val occurrenceRangeStartOffset: Int,
    val occurrenceRangeEndOffset: Int,
    val startOffset: Int,
    val endOffset: Int,
    val documentMoniker: String
)

/** A usage with no position in a document, shown by its display name. */
class RdUsage(
    val displayName: RichTextModel,
    index: Int,
    text: String,
    isAccessedForReading: Boolean,
    isAccessedForWriting: Boolean,
    startOffset: Int,
    endOffset: Int,
    documentId: RdDocumentId?,
    icon: IconModel?,
    groups: List<RdUsageGroup>
) : RdUsageBase(index, text, isAccessedForReading, isAccessedForWriting, startOffset, endOffset, documentId, icon, groups) {
    override fun print(printer: PrettyPrinter) {
        printer.print("RdUsage (index = $index, text = "); text.print(printer); printer.print(")")
    }
}

/** A usage at a position in a document; the usage view merges those on one line into one row. */
class RdMergeableUsage(
    val position: RdUsagePosition,
    index: Int,
    text: String,
    isAccessedForReading: Boolean,
    isAccessedForWriting: Boolean,
    startOffset: Int,
    endOffset: Int,
    documentId: RdDocumentId?,
    icon: IconModel?,
    groups: List<RdUsageGroup>
) : RdUsageBase(index, text, isAccessedForReading, isAccessedForWriting, startOffset, endOffset, documentId, icon, groups) {
    override fun print(printer: PrettyPrinter) {
        printer.print("RdMergeableUsage (index = $index, position = $position, text = "); text.print(printer); printer.print(")")
    }
}
