/*
 * Wraps a version-sorted map of document changes and answers two queries: whether a version is
 * recorded as the result of a change, and which changes follow a given base version, in map order.
 */
package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import fleet.bifurcan.SortedMap

internal class DocumentLogSnapshot(
  val headVersion: RdDocumentVersion,
  private val entries: SortedMap<RdDocumentVersion, RdDocumentChangeBase>
) {
  operator fun contains(version: RdDocumentVersion): Boolean {
    val entry = entries[version] ?: return false
    // A version counts only when its stored change produces exactly that version; a missing key
    // gives false.
    return entry.newVersion == version
  }

  fun changesAfter(base: RdDocumentVersion): Iterable<RdDocumentChangeBase> {
    return object  : Iterable<RdDocumentChangeBase> {
      override fun iterator(): Iterator<RdDocumentChangeBase> {
        // The start index is computed again on each iterator() call, so every iteration reflects
        // the same fixed map.
        val index = entries.inclusiveFloorIndex(base)
        val start = if (index != null) {
          // start right after the last entry not greater than base
          index + 1
        } else {
          // no entry at or before base: take all entries
          0
        }

        val end = entries.size()
        return (start until end).asSequence().map { entries.nth(it).value }.iterator()
      }
    }
  }
}
