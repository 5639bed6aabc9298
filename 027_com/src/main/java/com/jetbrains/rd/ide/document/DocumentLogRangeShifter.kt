/*
 * Maps a text range or offset given at an older document version onto the current text, using the
 * changes a DocumentLog recorded after that version. Each call reads one immutable snapshot,
 * checks that the base version is still held in it, then passes the later changes to the
 * list-based shiftRange or shiftOnePoint helpers.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.platform.util.IDocumentRangeShifter
import com.jetbrains.rd.util.string.printToString

class DocumentLogRangeShifter(private val documentLog: DocumentLog) : IDocumentRangeShifter {

    /**
     * Does nothing here, since DocumentLog trims its own history in updateLastKnownVersion.
     */
    override fun shrinkHistory() = Unit

    override fun shiftRange(
        v: AbstractDocumentVersion,
        range: TextRange,
        isVerifiable: Boolean,
        isGreedyToLeft: Boolean,
        isGreedyToRight: Boolean
    ): TextRange? {
        assert(range.startOffset <= range.endOffset) { "Range: $range is not normalized" }

        // Throws ClassCastException if the caller passes any other AbstractDocumentVersion
        // subtype.
        val initialVersion = v as RdDocumentVersion

        // Read one snapshot so that the version check and the changes come from the same (headVersion, history) pair.
        val snapshot = documentLog.currentSnapshot()
        if (!checkVersions(snapshot, initialVersion)) return null

        val prelimChanges = snapshot.changesAfter(initialVersion)
        logger.trace {
            "For range=$range with baseVersion=${initialVersion.printToString()} prelimChanges=${prelimChanges.toList().joinToString(prefix = "[", postfix = "]") {
                "${it.newVersion.printToString()} -> ${it.printToString()}"
            }}"
        }

        return shiftRange(prelimChanges, range, isVerifiable, isGreedyToLeft, isGreedyToRight)
    }

    override fun shiftOnePoint(v: AbstractDocumentVersion, offset: Int, isStickingToRight: Boolean): Int {
        val initialVersion = v as RdDocumentVersion

        // Same snapshot-based version check as in shiftRange.
        val snapshot = documentLog.currentSnapshot()
        // Returns -1 as the failure value, where shiftRange returns null.
        if (!checkVersions(snapshot, initialVersion)) return -1

        val changes = snapshot.changesAfter(initialVersion)
        return shiftOnePoint(changes, offset, isStickingToRight, false)
    }

    private fun checkVersions(snapshot: DocumentLogSnapshot, version: RdDocumentVersion): Boolean {
        if (snapshot.contains(version)) return true

        // A version that is not held in the snapshot is either ahead of the head or was trimmed
        // away. For example, with head 10 and oldest kept entry 7, version 12 logs the first
        // warning and version 5 logs the second.
        if (version.value > snapshot.headVersion.value) {
            logger.warn("Base version $version is newer than the latest recorded document version ${snapshot.headVersion}: the document has not received the changes up to this version yet, i.e. the shift was requested before the local document caught up.")
        } else {
            logger.warn("Base version $version is older than the oldest retained change and was already cleaned up: it is too old to shift from.")
        }
        return false
    }
}
