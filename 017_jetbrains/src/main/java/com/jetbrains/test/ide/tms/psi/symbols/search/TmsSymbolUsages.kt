/*
 * Finds usages of a TMS symbol by text search: a word query for the symbol text, limited to a
 * scope and search contexts, maps each textual hit to typed references. For each hit, the code
 * walks up the PSI tree from the hit and looks for references that cover the hit's offset and
 * resolve to the symbol. The public finder gets references from the platform's
 * PsiSymbolReferenceService at any PsiExternalReferenceHost. The private extension works the same
 * way but gets references from a pattern-based provider, and only at hosts of the reified host
 * type.
 */
package com.jetbrains.test.ide.tms.psi.symbols.search

import com.intellij.codeWithMe.ClientId
import com.intellij.model.Pointer
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.model.search.LeafOccurrence
import com.intellij.model.search.LeafOccurrenceMapper
import com.intellij.model.search.SearchContext
import com.intellij.model.search.SearchService
import com.intellij.model.search.SearchWordQueryBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.walkUp
import com.intellij.util.Query
import com.jetbrains.test.ide.psi.patterns.PatternBasedPsiSymbolReferenceProvider
import com.jetbrains.test.ide.tms.psi.symbols.TmsSymbol
import com.jetbrains.test.ide.tms.psi.symbols.references.TmsSymbolReference

/**
 * TReference must be reified so the mapper can filter by reference class. The search text defaults
 * to the symbol's text and the context defaults to comments. The customise step runs after scope
 * and contexts are set, so it can add further builder settings before the query is built.
 */
inline fun <reified TReference : TmsSymbolReference<THost, TSymbol>, THost : PsiExternalReferenceHost, TSymbol : TmsSymbol> tmsSymbolReferencesQuery(
    project: Project,
    sourceSymbol: TSymbol,
    searchScope: SearchScope,
    textToSearch: String = sourceSymbol.symbolText,
    searchContext: SearchContext = SearchContext.IN_COMMENTS,
    customise: SearchWordQueryBuilder.() -> SearchWordQueryBuilder = { this },
): Query<out TReference> {
    return SearchService.getInstance().searchWord(project, textToSearch)
        .inScope(searchScope)
        .inContexts(searchContext)
        .let { customise(it) }
        .buildQuery(
            LeafOccurrenceMapper.withPointer(
                Pointer.hardPointer(sourceSymbol),
                object : LeafOccurrenceMapper.Parameterized<TSymbol, TReference> {
                    // Receives the symbol from the hard pointer, which holds the symbol object
                    // itself, and delegates to the service-based finder.
                    override fun mapOccurrence(symbol: TSymbol, leafOccurrence: LeafOccurrence): Collection<TReference> {
                        return findReferencesToSymbol<THost, TReference, TSymbol>(symbol,
                            leafOccurrence
                        )
                    }
                }
            )
        )
}

inline fun <THost : PsiExternalReferenceHost, reified TReference : TmsSymbolReference<THost, TSymbol>, TSymbol : TmsSymbol> findReferencesToSymbol(
    symbol: TSymbol,
    leafOccurrence: LeafOccurrence,
): Collection<TReference> {
    val serviceClass = PsiSymbolReferenceService::class.java
    // Fails loudly when the service is missing, with the class loader and client id in the
    // message.
    val symbolReferenceService = ApplicationManager.getApplication().getService(serviceClass)
        ?: throw RuntimeException(
            "Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})"
        )
    // The offset is relative to the leaf; walkUp converts it into an offset within each ancestor,
    // up to the occurrence scope.
    val (scope, psiElement, offset) = leafOccurrence
    // Walk up from the leaf and return the references found at the innermost matching host
    for ((element, offsetInElement) in psiElement.walkUp(offset, scope)) {
        if (element !is PsiExternalReferenceHost) {
            continue
        }
        // The offset hint narrows the lookup. The range check then drops references that the host
        // has at other positions.
        val foundReferences =
            symbolReferenceService.getReferences(element, PsiSymbolReferenceHints.offsetHint(offsetInElement))
                .filterIsInstance<TReference>()
                .filter { reference ->
                    reference.rangeInElement.containsOffset(offsetInElement)
                }
                .filter { reference ->
                    reference.resolvesTo(symbol)
                }
        // Returning at the first non-empty host means outer hosts are never consulted once an
        // inner one matches.
        if (foundReferences.isNotEmpty()) {
            return foundReferences
        }
    }
    // Reached when no host between the leaf and the scope has a matching reference.
    return emptyList()
}

private inline fun <reified THost : PsiExternalReferenceHost, reified TReference : TmsSymbolReference<THost, TSymbol>, TSymbol : TmsSymbol> PatternBasedPsiSymbolReferenceProvider<THost>.findReferencesToSymbol(
    symbol: TSymbol,
    leafOccurrence: LeafOccurrence,
): Collection<TReference> {
    val (scope, psiElement, offset) = leafOccurrence
    for ((element, offsetInElement) in psiElement.walkUp(offset, scope)) {
        // Needs the reified THost, since the provider only accepts its own host type.
        if (element !is THost) {
            continue
        }
        val hints = PsiSymbolReferenceHints.offsetHint(offsetInElement)
        val foundReferences =
            getReferences(element, hints)
                .filterIsInstance<TReference>()
                .filter { reference ->
                    reference.rangeInElement.containsOffset(offsetInElement)
                }
                .filter { reference ->
                    reference.resolvesTo(symbol)
                }
        if (foundReferences.isNotEmpty()) {
            return foundReferences
        }
    }
    return emptyList()
}
