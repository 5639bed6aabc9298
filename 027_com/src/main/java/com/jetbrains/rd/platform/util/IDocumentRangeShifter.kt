package com.jetbrains.rd.platform.util

import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.ide.model.AbstractDocumentVersion

/**
 * Moves ranges and offsets taken at a document version across the changes made since then.
 */
interface IDocumentRangeShifter {
  /** Lets the shifter drop the history that no shift needs any more. */
  fun shrinkHistory()

  /** The range at the current version, or null when the changes since [v] removed or reset it. */
  fun shiftRange(v: AbstractDocumentVersion,
                 range: TextRange,
                 isVerifiable: Boolean,
                 isGreedyToLeft: Boolean,
                 isGreedyToRight: Boolean): TextRange?

  /** The offset at the current version, or -1 when it cannot be shifted. */
  fun shiftOnePoint(v: AbstractDocumentVersion, offset: Int, isStickingToRight: Boolean): Int
}
