/*
 * Wraps a metadata key's text as a symbol with the metadata icon, and symbols with equal key text
 * are equal.
 */
package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.model.presentation.SymbolPresentation
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.TmsBundle

/**
 * A symbol for a metadata key of a TMS element
 */
data class TmsElementMetaKeySymbol(
  val metaKeyText: String,
) : TmsSymbol {
  override val symbolText: String
    get() = metaKeyText
  override val symbolPresentation: SymbolPresentation
    get() {
      val icon = TestManagementIcons.Metadata
      // Replaces the icon-less default from the interface, and the description message takes the
      // key text as its argument.
      return SymbolPresentation.create(icon, symbolText,
        TmsBundle.message("reference.tms.element.meta.key.description.0", symbolText))
    }
}
