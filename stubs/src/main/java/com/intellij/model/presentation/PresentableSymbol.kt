// Stand-in for the IDE host: a symbol that knows how it is shown.
package com.intellij.model.presentation

import com.intellij.model.Symbol

interface PresentableSymbol : Symbol {
  val symbolPresentation: SymbolPresentation
}
