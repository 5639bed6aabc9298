/*
 * Extensions under EP_NAME turn highlighters into client models. The contributor asks them in
 * order and uses the first whose accept returns true.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.HighlighterModel

/**
 * Makes the model a client gets for the highlighters it [accept]s.
 */
interface BackendHighlighterModelCreator {
  fun accept(highlighter: RangeHighlighterEx, contributor: BackendMarkupModelContributor): Boolean

  /**
   * Returning null means the highlighter is not sent, and no later creator is asked.
   */
  fun createModel(highlighter: RangeHighlighterEx, contributor: BackendMarkupModelContributor): HighlighterModel?

  companion object {
    val EP_NAME: ExtensionPointName<BackendHighlighterModelCreator> =
      ExtensionPointName.create("com.jetbrains.rdserver.backendHighlighterModelCreator")
  }
}
