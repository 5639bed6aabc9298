/*
 * Copies fold regions from one editor into another and keeps them in step. On creation it listens
 * to the source's folding model and copies all existing regions in one batch. Later state changes
 * and removals are collected and then applied together in one batch when fold processing ends. A
 * map from each source region to its copy lets updates and removals reach the right copy.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.FoldingListener
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rd.util.lifetime.Lifetime

private class EditorFoldingSynchronizer(from: EditorEx, val to: EditorEx, lifetime: Lifetime) : FoldingListener {
  private val map = mutableMapOf<FoldRegion, FoldRegion>()
  private val toAddOrUpdate = mutableSetOf<FoldRegion>()
  private val toRemove = mutableSetOf<FoldRegion>()
  init {
    from.foldingModel.addListener(this, lifetime.createNestedDisposable())
    from.foldingModel.getRegionsOverlappingWith(0, from.document.textLength).let { existingFoldings ->
      to.foldingModel.runBatchFoldingOperation {
        existingFoldings.forEach(this::add)
      }
    }
  }

  override fun onFoldRegionStateChange(region: FoldRegion) {
    toAddOrUpdate += region
  }

  override fun beforeFoldRegionRemoved(region: FoldRegion) {
    // A region changed and then removed in the same pass moves to the removal set, so it is not
    // re-added.
    toAddOrUpdate -= region
    toRemove += region
  }

  override fun onFoldProcessingEnd() {
    to.foldingModel.runBatchFoldingOperation {
      try {
        toRemove.forEach(this::remove)
        toAddOrUpdate.forEach(this::addOrUpdate)
      } finally {
        toRemove.clear()
        toAddOrUpdate.clear()
      }
    }
  }

  private fun add(region: FoldRegion) {
    // If addFoldRegion returns null, the region stays unmapped, and a later state change tries add
    // again.
    val copy = to.foldingModel.addFoldRegion(region.startOffset, region.endOffset, region.placeholderText) ?: return
    copy.isExpanded = region.isExpanded
    map[region] = copy
  }

  private fun update(copied: FoldRegion, region: FoldRegion) {
    copied.isExpanded = region.isExpanded
    copied.placeholderText = region.placeholderText
  }

  private fun addOrUpdate(region: FoldRegion) {
    val copied = map[region]
    if (copied == null) {
      add(region)
    } else {
      update(copied, region)
    }
  }

  private fun remove(region: FoldRegion) {
    val copied = map.remove(region)
    if (copied != null) {
      to.foldingModel.removeFoldRegion(copied)
    }
  }
}
