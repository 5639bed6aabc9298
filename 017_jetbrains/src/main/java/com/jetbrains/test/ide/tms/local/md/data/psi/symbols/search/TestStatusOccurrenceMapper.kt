/*
 * Does the same search-to-reference mapping for test status symbols: a word hit is followed upward
 * from its leaf, and only status references that cover the hit and resolve to the symbol are
 * returned.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.search

import com.intellij.codeWithMe.ClientId
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.model.search.LeafOccurrence
import com.intellij.model.search.LeafOccurrenceMapper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.util.walkUp
import com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.TmsTestStatusPsiSymbolReference
import com.jetbrains.test.ide.tms.psi.symbols.TmsSymbol

object TestStatusOccurrenceMapper : LeafOccurrenceMapper.Parameterized<TmsSymbol, TmsTestStatusPsiSymbolReference> {
  override fun mapOccurrence(symbol: TmsSymbol, occurrence: LeafOccurrence): Collection<TmsTestStatusPsiSymbolReference> {
    val serviceClass = PsiSymbolReferenceService::class.java
    val service = ApplicationManager.getApplication().getService(serviceClass)
      ?: throw RuntimeException("Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})")

    // The occurrence gives the scope that bounds the walk, the leaf holding the hit, and the hit's
    // offset inside that leaf.
    val (scope, leafElement, offsetInLeaf) = occurrence

    val walker = walkUp(leafElement, offsetInLeaf, scope)

    for ((element, offset) in walker) {
      if (element !is PsiExternalReferenceHost) continue
      // The offset hint may let the service skip references elsewhere in a large host, but the
      // range filter below still checks the offset.
      val hints = PsiSymbolReferenceHints.offsetHint(offset)

      // A range from 3 to 8 inside the element keeps an offset of 5 and drops an offset of 12.
      val references = service.getReferences(element, hints)
        .filterIsInstance<TmsTestStatusPsiSymbolReference>()
        .filter { it.rangeInElement.containsOffset(offset) }
        .filter { it.resolvesTo(symbol) }

      if (references.isNotEmpty()) {
        return references
      }
    }

    return emptyList()
  }
}
