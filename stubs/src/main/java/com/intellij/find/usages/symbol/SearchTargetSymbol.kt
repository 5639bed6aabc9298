// Stand-in for the IDE host: a symbol that gives its search target.
package com.intellij.find.usages.symbol

import com.intellij.find.usages.api.SearchTarget
import com.intellij.model.Symbol

interface SearchTargetSymbol : Symbol {
  val searchTarget: SearchTarget
}
