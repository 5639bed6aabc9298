/*
 * Wraps a tag's text as a symbol with the tag icon, and symbols with equal tag text are equal.
 */
package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.model.presentation.SymbolPresentation
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.TmsBundle

/**
 * A symbol for a tag of a TMS element
 */
data class TmsElementTagSymbol(
  val tagText: String,
): TmsSymbol {
  override val symbolText: String
    get() = tagText
  override val symbolPresentation: SymbolPresentation
    get() {
      val icon = TestManagementIcons.Tag
      // Unlike the interface default, this adds the tag icon and a tag-specific description built
      // from the tag text.
      return SymbolPresentation.create(icon, symbolText,
        TmsBundle.message("reference.tms.element.tag.description.0", symbolText))
    }
}
