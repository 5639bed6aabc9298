/*
 * Gathers TMS elements awaiting sync, keyed by elementID, so adding an element whose id is already
 * present replaces the earlier entry.
 */
package com.jetbrains.test.ide.tms.data

import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.tests.specification.TestSpecificationElement

class PendingTmsElementsCollector {
  private val elementsList: MutableMap<Int, TmsElement> = mutableMapOf()

  val hasChanges
    get() = elementsList.isNotEmpty()

  fun add(elementToSync: TmsElement) {
    elementsList[elementToSync.elementID] = elementToSync
  }

  fun peek(elementId: Int): TmsElement? = elementsList[elementId]

  /**
   * Returns a copied list, and with reset=true the collector is emptied after the copy.
   */
  fun peek(reset: Boolean = false): List<TmsElement> = elementsList.values.toList()
    .also { if (reset) elementsList.clear() }
}

/**
 * Null for elements that are not TmsElement.
 */
internal fun TestSpecificationElement.toTmsElement(): TmsElement? = this as? TmsElement
