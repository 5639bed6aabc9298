package com.jetbrains.rd.ide.document

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rd.ide.model.RdTextModificationKind
import com.jetbrains.rd.platform.util.IDocumentRangeShifter
import com.jetbrains.rd.util.string.printToString

internal val logger = logger<IDocumentRangeShifter>()

/**
 * Shifts point with respect to specified list of changes. Returns -1 if point can't be processed.
 *
 * @param changes changes to process
 * @param offset point to process
 * @param isStickingToRight flag that this point should stick to the right (move if there is insertion at the point's offset)
 * @param surviveRangeRemoval flag that this point should survive range removal, i.e. it's shifted to the start of the removed range
 */
public fun shiftOnePoint(
  changes: Iterable<RdDocumentChangeBase>,
  offset: Int,
  isStickingToRight: Boolean,
  surviveRangeRemoval: Boolean
): Int {
  var result = offset
  // Counts deletions minus insertions applied at a non-sticking point (at most one step down per
  // change). At zero, the point ignores an insertion ending at it. Point 5, delete [3;5) gives 3
  // and counter 1; inserting 2 chars at 3 then gives 5 and counter 0, so a delete-then-reinsert
  // restores the point.
  var optimizeDegreeCounter = 0

  for (change in changes) {
    when (change) {
      is RdResetDocumentChange -> return -1
      is RdDocumentChange -> {
        // ok
      }
      else -> error("Unknown document change type: $change")
    }

    val oldText = change.oldText
    val newText = change.newText

    val rangeStart = change.offset
    val rangeEnd = rangeStart + oldText.length
    val delta = newText.length - oldText.length

    when {
      result < rangeStart -> {
        // nothing to do
      }
      result == rangeEnd -> {
        // A RightSide insertion ending here leaves the point in place, even one sticking to the
        // right.
        if (delta > 0 && change.modificationKind == RdTextModificationKind.RightSide) {
          // nop
        } else if (isStickingToRight) {
          result += delta
        } else if (delta > 0 && optimizeDegreeCounter == 0) {
          // nop
        } else {
          result += delta
          if (delta < 0) optimizeDegreeCounter++
          if (delta > 0) optimizeDegreeCounter--
        }
      }
      result > rangeEnd || (isStickingToRight && oldText.isEmpty()) -> result += delta
      else -> { // rangeStart <= result < rangeEnd
        // A point exactly at the start of a replaced span keeps its offset. One strictly inside is
        // moved to the span start or lost.
        if (result != rangeStart) {
          if (surviveRangeRemoval) {
            result = rangeStart
            continue
          }

          return -1 // point lies between "removed" interval, can't restore
        }
      }
    }
  }

  return result
}

/**
 * Shifts range with respect to specified list of changes. Returns null if range can't be processed.
 *
 * @param changes changes to process
 * @param range range to process
 * @param isVerifiable flag that changes touching or overlapping the range are not absorbed into it
 * @param isGreedyToLeft flag that this range is "greedy" to the left (move if there is insertion at the range's start offset)
 * @param isGreedyToRight flag that this range is "greedy" to the right (move if there is insertion at the range's end offset)
 */
public fun shiftRange(
  changes: Iterable<RdDocumentChangeBase>,
  range: TextRange,
  isVerifiable: Boolean,
  isGreedyToLeft: Boolean, // "greedy" means inserting at startOffset would extend this range in the beginning
  isGreedyToRight: Boolean
): TextRange? {
  assert(range.startOffset <= range.endOffset) { "Range: $range is not normalized" }

  var rangeStart = range.startOffset
  var rangeEnd = range.endOffset
  for (change in changes) {
    when (change) {
      is RdResetDocumentChange -> return null
      is RdDocumentChange -> {
        // ok
      }
      else -> error("Unknown document change type: $change")
    }

    val oldText = change.oldText
    val newText = change.newText

    val changeRangeStart = change.offset
    val changeRangeEnd = changeRangeStart + oldText.length
    val delta = newText.length - oldText.length

    val prevRangeStart = rangeStart
    val prevRangeEnd  = rangeEnd

    // A move arrives as an insertion whose moveOffset gives the source. A source after the
    // insertion point is pulled back by the inserted length: insert 4 chars at 10 with moveOffset
    // 20 gives source 16, so range [17;19] moves by 10-16=-6 to [11;13].
    if (oldText.isEmpty() && change.moveOffset != change.offset) {
      var movedOffset = change.moveOffset
      if(movedOffset > changeRangeStart) {
        movedOffset -= newText.length
      }

      // the inserted fragment was moved here from [movedOffset; movedOffset + newText.length]
      if(movedOffset <= rangeStart && rangeEnd <= movedOffset + newText.length){
        val delta = changeRangeStart - movedOffset

        // this fragment is shifted to new place by [delta]
        rangeStart += delta
        rangeEnd += delta

        logger.trace { "Moved range [$prevRangeStart; $prevRangeEnd] to [$rangeStart; $rangeEnd] by change ${change.printToString()}"}
        continue
      }
    }

    when {
      // Must precede the "before the change" branch, or an insertion touching the range end could
      // never extend it.
      !isVerifiable && rangeEnd == changeRangeStart && (change.modificationKind == RdTextModificationKind.RightSide || isGreedyToRight) -> {
        // here we shift "to the right" [change modificationKind] or [isGreedyToRight] fragments
        rangeEnd += delta

        logger.trace { "Moved range [$prevRangeStart; $prevRangeEnd] to [$rangeStart; $rangeEnd] by change ${change.printToString()}"}
      }

      rangeEnd <= changeRangeStart -> {
        // range lies before the change, nothing to shift
        logger.trace { "Moved range [$prevRangeStart; $prevRangeEnd] to [$rangeStart; $rangeEnd] by change ${change.printToString()}"}
      }

      // Must precede the plain shift branch. An insertion at the start is absorbed: 2 chars at 5
      // turn [5;8] into [5;10]. A removal ending at the start moves both ends back.
      !isVerifiable && rangeStart == changeRangeEnd && (change.modificationKind == RdTextModificationKind.LeftSide || isGreedyToLeft) -> {
        rangeEnd += delta
        if(delta < 0) {
          rangeStart += delta
        }

        logger.trace { "Moved range [$prevRangeStart; $prevRangeEnd] to [$rangeStart; $rangeEnd] by change ${change.printToString()}"}
      }

      rangeStart >= changeRangeEnd -> {
        rangeStart += delta
        rangeEnd += delta

        logger.trace { "Moved range [$prevRangeStart; $prevRangeEnd] to [$rangeStart; $rangeEnd] by change ${change.printToString()}"}
      }

      else -> {
        // changeRangeEnd & changeRangeStart in [rangeStart; rangeEnd]
        if (!isVerifiable && rangeStart <= changeRangeStart && changeRangeEnd <= rangeEnd) {
          rangeEnd += delta

          logger.trace { "Moved range [$prevRangeStart; $prevRangeEnd] to [$rangeStart; $rangeEnd] by change ${change.printToString()}"}
        } else {
          // change partially overlaps the range
          return null
        }
      }
    }
  }

  // Returns the same instance when nothing moved.
  return if (range.equalsToRange(rangeStart, rangeEnd)) range else TextRange(rangeStart, rangeEnd)
}
