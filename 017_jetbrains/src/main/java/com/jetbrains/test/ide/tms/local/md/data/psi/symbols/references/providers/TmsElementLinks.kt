/*
 * Builds a TmsElementLink from the text under a named range, prefixing it with a type taken from
 * the element's class and the containing file's name.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.providers

import com.intellij.model.psi.PsiExternalReferenceHost
import com.jetbrains.test.ide.psi.patterns.NamedTextRange
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader

fun calculateTmsLink(element: PsiExternalReferenceHost, elementText: String, rangeInElement: NamedTextRange): TmsElementLink? {
  val type = getTmsLinkType(element)
  // The type is computed first, so a header outside ".t.md" or ".r.md" files throws even when the
  // range text is blank.
  val link = rangeInElement.substring(elementText).takeIf { it.isNotBlank() } ?: return null
  // The type's string form and the id are joined with no separator; parseOrNull yields null rather
  // than throwing on an invalid result.
  return TmsElementLink.parseOrNull(type.toString() + link)
}

/**
 * Only headers depend on the file name; every other element type maps to Case without any file
 * check.
 */
private fun getTmsLinkType(element: PsiExternalReferenceHost): TmsElementLink.Type =
  when (element) {
    is MarkdownHeader -> when {
      // A header in "a.t.md" gets Suite and one in "a.r.md" gets RunOrPlan; any other name makes
      // error throw IllegalStateException.
      element.containingFile.name.endsWith(".t.md") -> TmsElementLink.Type.Suite
      element.containingFile.name.endsWith(".r.md") -> TmsElementLink.Type.RunOrPlan
      else -> error("Failed to calculate TMS link type. Do not call MarkdownLocalTmsIdPsiSymbolReferenceProvider " +
                    "on non-LocalTMS files.")
    }
    else -> TmsElementLink.Type.Case
  }
