// Stand-in for the IDE host: a symbol that gives its rename target.
package com.intellij.refactoring.rename.symbol

import com.intellij.model.Symbol
import com.intellij.refactoring.rename.api.RenameTarget

interface RenameableSymbol : Symbol {
  val renameTarget: RenameTarget
}
