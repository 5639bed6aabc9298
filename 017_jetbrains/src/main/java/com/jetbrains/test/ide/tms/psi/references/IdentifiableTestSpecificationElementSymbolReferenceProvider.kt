/*
 * Finds TMS links in a host element's text and returns a symbol reference for each one that
 * parses. TmsElementLink supplies the link ranges, and each range's substring is parsed; ranges
 * that fail to parse are dropped.
 */
package com.jetbrains.test.ide.tms.psi.references

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.test.ide.tms.psi.symbols.references.IdentifiableTestSpecificationElementSymbolReference

class IdentifiableTestSpecificationElementSymbolReferenceProvider : PsiSymbolReferenceProvider {
  override fun getReferences(element: PsiExternalReferenceHost, hints: PsiSymbolReferenceHints): Collection<PsiSymbolReference> {
    val text = element.text
    // The regex scan runs over this wrapper, which throws once about 500 ms have passed, so very
    // long text cannot stall reference collection.
    val boomingText = StringUtil.newBombedCharSequence(text, 500)
    return TmsElementLink.getTmsLinkRanges(boomingText)
      .mapNotNull { range ->
        val substring = range.substring(text)
        val link = TmsElementLink.parseOrNull(substring)
        if (link != null) {
          IdentifiableTestSpecificationElementSymbolReference(element, text, range, link)
        }
        else {
          null
        }
      }
      .toList()
  }
  
  override fun getSearchRequests(project: Project, target: Symbol): MutableCollection<out SearchRequest> {
    TODO("Not yet implemented")
  }
}
