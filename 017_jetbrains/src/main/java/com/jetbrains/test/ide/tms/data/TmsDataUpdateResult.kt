/*
 * Change set of new, updated and removed elements. plus concatenates each list with its
 * counterpart, and isEmpty holds only when all three lists are empty, as for noChanges.
 */
package com.jetbrains.test.ide.tms.data

import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

data class TmsDataUpdateResult(
  val new: List<IdentifiableTestSpecificationElement> = emptyList(),
  val updated: List<IdentifiableTestSpecificationElement> = emptyList(),
  val removed: List<IdentifiableTestSpecificationElement> = emptyList(),
) {
  fun isEmpty(): Boolean = removed.isEmpty() && updated.isEmpty() && new.isEmpty()

  operator fun plus(other: TmsDataUpdateResult) = TmsDataUpdateResult(
    new + other.new, updated + other.updated, removed + other.removed
  )

  companion object {
    val noChanges = TmsDataUpdateResult()
  }
}
