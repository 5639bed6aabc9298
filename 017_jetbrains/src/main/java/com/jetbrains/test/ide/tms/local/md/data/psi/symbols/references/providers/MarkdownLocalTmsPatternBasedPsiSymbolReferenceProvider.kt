/*
 * Base for providers that apply in files ending ".t.md" or ".r.md"; the pattern goes to
 * PatternBasedPsiSymbolReferenceProvider unchanged.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.providers

import com.intellij.model.psi.PsiExternalReferenceHost
import com.jetbrains.test.ide.psi.patterns.PatternBasedPsiSymbolReferenceProvider
import com.jetbrains.test.ide.psi.patterns.PsiRangePattern

abstract class MarkdownLocalTmsPatternBasedPsiSymbolReferenceProvider<T : PsiExternalReferenceHost>(pattern: PsiRangePattern<T>) :
  PatternBasedPsiSymbolReferenceProvider<T>(pattern) {
  override fun isAvailable(element: T): Boolean {
    // The check is a plain suffix match, so "a.t.md" passes and "a.md" fails; it is not final, so
    // subclasses may override it.
    return element.containingFile.name.endsWith(".t.md") ||
           element.containingFile.name.endsWith(".r.md")
  }
}
