/*
 * Runs a suspending block with a range shifter and a base version that stays pinned only while the
 * block runs.
 */
package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.platform.util.IDocumentRangeShifter

public suspend fun <T> DocumentSynchronizer.withRangeShifter(block: suspend (IDocumentRangeShifter, AbstractDocumentVersion) -> T): T {
  val lifetimeDefinition = documentLifetime.createNested()
  try {
    val shiftBase = captureAndPinShiftBase(lifetimeDefinition.lifetime)
    val shifter = createRangeShifter()

    return block(shifter, shiftBase)
  } finally {
    // Releases the pin even when block throws.
    lifetimeDefinition.terminate()
  }
}
