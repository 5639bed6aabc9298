/*
 * Base for providers limited to files ending ".t.md"; isAvailable is final, so subclasses choose
 * the pattern and the reference they build, but not which files qualify.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.providers

import com.intellij.model.psi.PsiExternalReferenceHost
import com.jetbrains.test.ide.psi.patterns.PatternBasedPsiSymbolReferenceProvider
import com.jetbrains.test.ide.psi.patterns.PsiRangePattern

abstract class TestSuitePatternBasedPsiSymbolReferenceProvider<T : PsiExternalReferenceHost>(pattern: PsiRangePattern<T>) :
  PatternBasedPsiSymbolReferenceProvider<T>(pattern) {
  final override fun isAvailable(element: T): Boolean = element.containingFile.name.endsWith(".t.md")
}
