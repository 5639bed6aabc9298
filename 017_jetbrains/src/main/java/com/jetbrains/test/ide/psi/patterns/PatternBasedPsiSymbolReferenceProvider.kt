/*
 * Builds symbol references for a host element from the ranges that a PsiRangePattern yields.
 * getReferences casts the host to T, asks isAvailable, and then passes each text-and-range pair
 * from the pattern to the subclass's getPsiSymbolReference, dropping null results. Subclasses
 * supply the reference and may narrow availability.
 */
package com.jetbrains.test.ide.psi.patterns

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project

abstract class PatternBasedPsiSymbolReferenceProvider<T : PsiExternalReferenceHost>(
    protected val pattern: PsiRangePattern<T>) : PsiSymbolReferenceProvider {

    /**
     * Defaults to true, so every host is handled unless a subclass overrides this.
     */
    protected open fun isAvailable(element: T): Boolean {
        return true
    }

    final override fun getReferences(element: PsiExternalReferenceHost, hints: PsiSymbolReferenceHints): List<PsiSymbolReference> {
        if (isAvailable(element as T)) {
            // If the pattern's source pattern rejects the element, no pairs come back and the
            // result is an empty list.
            return pattern.getTextAndValueRanges(element)
                .mapNotNull({ (text, range) -> getPsiSymbolReference(element, text, range, hints) })
        } else {
            return emptyList()
        }
    }

    /**
     * Returning null skips this range without affecting the others.
     */
    protected abstract fun getPsiSymbolReference(element: T, elementText: String, rangeInElement: NamedTextRange, hints: PsiSymbolReferenceHints): PsiSymbolReference?

    override fun getSearchRequests(project: Project, target: Symbol): MutableCollection<out SearchRequest> {
        TODO("Not yet implemented")
    }
}
