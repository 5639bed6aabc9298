package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.HighlighterModel

/**
 * Makes the model a client gets for the range markers it [accept]s (lenses, inlays: markers that are no highlighters).
 */
interface BackendRangeMarkerModelCreator {
  fun accept(rangeMarker: RangeMarkerEx, contributor: BackendMarkupModelContributor): Boolean

  fun createModel(rangeMarker: RangeMarkerEx, contributor: BackendMarkupModelContributor): HighlighterModel?

  companion object {
    val EP_NAME: ExtensionPointName<BackendRangeMarkerModelCreator> =
      ExtensionPointName.create("com.jetbrains.rdserver.backendRangeMarkerModelCreator")
  }
}
