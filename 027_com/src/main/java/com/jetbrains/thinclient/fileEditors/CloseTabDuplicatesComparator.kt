/*
 * Orders tab mappings by ascending closeTabDuplicatesPriority from
 * LightModeEditorMigrationService, so sorting puts lower priority values first.
 */
package com.jetbrains.thinclient.fileEditors

internal class CloseTabDuplicatesComparator : Comparator<TabMapping> {
  override fun compare(a: TabMapping, b: TabMapping): Int {
    val priorityA = LightModeEditorMigrationService.closeTabDuplicatesPriority(a)
    val priorityB = LightModeEditorMigrationService.closeTabDuplicatesPriority(b)
    return compareValues(priorityA, priorityB)
  }
}
