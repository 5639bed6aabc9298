/*
 * Defines the common symbol contract: implementers supply only the display text, and the interface
 * derives from it a pointer, search and rename targets, and an icon-less fallback presentation.
 */
package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.find.usages.api.SearchTarget
import com.intellij.find.usages.symbol.SearchTargetSymbol
import com.intellij.model.Pointer
import com.intellij.model.presentation.PresentableSymbol
import com.intellij.model.presentation.SymbolPresentation
import com.intellij.refactoring.rename.api.RenameTarget
import com.intellij.refactoring.rename.symbol.RenameableSymbol
import com.jetbrains.test.ide.TmsBundle

interface TmsSymbol : PresentableSymbol, SearchTargetSymbol, RenameableSymbol {
  val symbolText: String

  /**
   * A hard pointer holds this instance directly, so dereferencing returns the same symbol without
   * re-resolving it.
   */
  override fun createPointer(): Pointer<out TmsSymbol> = Pointer.hardPointer(this)

  /**
   * Each access creates a fresh target wrapping this symbol, and the rename target below does the
   * same.
   */
  override val searchTarget: SearchTarget
    get() = TmsSymbolSearchTarget(this)

  override val renameTarget: RenameTarget
    get() = TmsSymbolRenameTarget(this)

  override val symbolPresentation: SymbolPresentation
    get() = SymbolPresentation.create(symbolText,
      TmsBundle.message("reference.tms.symbol.description.0", symbolText))
}
