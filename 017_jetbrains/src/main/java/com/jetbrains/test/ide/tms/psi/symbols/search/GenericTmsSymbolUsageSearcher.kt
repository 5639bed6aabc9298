/*
 * Finds usages of a test specification element symbol by its text in comments and string literals.
 * A word search for the symbol's text yields leaf occurrences. From each leaf the mapper walks up
 * toward the search scope element and asks the reference service for symbol references at that
 * offset. The references it keeps become text usages in one query.
 */
package com.jetbrains.test.ide.tms.psi.symbols.search

import com.intellij.codeWithMe.ClientId
import com.intellij.find.usages.api.PsiUsage
import com.intellij.find.usages.api.Usage
import com.intellij.find.usages.api.UsageSearchParameters
import com.intellij.find.usages.api.UsageSearcher
import com.intellij.model.Pointer
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.model.search.LeafOccurrenceMapper
import com.intellij.model.search.SearchContext
import com.intellij.model.search.SearchService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.util.walkUp
import com.intellij.util.EmptyQuery
import com.intellij.util.Query
import com.jetbrains.test.ide.tms.psi.symbols.IdentifiableTestSpecificationElementSymbol
import com.jetbrains.test.ide.tms.psi.symbols.TmsSymbolSearchTarget
import com.jetbrains.test.ide.tms.psi.symbols.references.IdentifiableTestSpecificationElementSymbolReference

class GenericTmsSymbolUsageSearcher : UsageSearcher {
    override fun collectSearchRequests(parameters: UsageSearchParameters): Collection<Query<out Usage>> {
        // Only targets of type TmsSymbolSearchTarget are handled; any other target returns an
        // empty collection directly, skipping the final mapping, so no query is contributed at
        // all.
        return when (val target = parameters.target) {
            is TmsSymbolSearchTarget ->
                when (val sourceSymbol = target.sourceSymbol) {
                    is IdentifiableTestSpecificationElementSymbol ->
                        SearchService.getInstance()
                            .searchWord(parameters.project, sourceSymbol.symbolText)
                            .inScope(parameters.searchScope)
                            .inContexts(SearchContext.IN_COMMENTS, SearchContext.IN_STRINGS)
                            .buildQuery(
                                LeafOccurrenceMapper.withPointer(Pointer.hardPointer(sourceSymbol)) { _symbol, occurrence ->
                                    val referenceService = ApplicationManager.getApplication().getService(PsiSymbolReferenceService::class.java)
                                        ?: throw RuntimeException("Cannot find service ${PsiSymbolReferenceService::class.java.name} (classloader=${PsiSymbolReferenceService::class.java.classLoader}, client=${ClientId.currentOrNull})")
                                    // The occurrence gives the containing scope, the leaf element
                                    // and the match offset within that leaf.
                                    val (scope, element, offsetInStart) = occurrence
                                    // Walks from the leaf outward, innermost first, yielding each
                                    // element with the match offset translated into its
                                    // coordinates and stopping at the occurrence scope.
                                    val walk = element.walkUp(offsetInStart, scope)
                                    for ((elem, offset) in walk) {
                                        // Elements that cannot host external references are
                                        // skipped, so the walk continues to their parents.
                                        val pxiHost = listOf<Any>(elem)
                                            .filterIsInstance<PsiExternalReferenceHost>()
                                            .firstOrNull()
                                            ?: continue
                                        // The offset hint restricts the service to references near
                                        // the matched word rather than all references in the host.
                                        val references = referenceService.getReferences(pxiHost, PsiSymbolReferenceHints.offsetHint(offset))
                                        // A reference counts only if it is the specification
                                        // reference type, covers the matched offset and resolves
                                        // to the dereferenced searched symbol.
                                        val refs = references
                                            .filterIsInstance<IdentifiableTestSpecificationElementSymbolReference>()
                                            .filter { it.rangeInElement.containsOffset(offset) }
                                            .filter { (it).resolvesTo(_symbol) }
                                        // The innermost host with a match wins, so outer hosts are
                                        // never queried for the same occurrence.
                                        if (refs.any()) return@withPointer refs
                                    }
                                    // No host along the walk had a matching reference, so this
                                    // occurrence yields no usage.
                                    emptyList<IdentifiableTestSpecificationElementSymbolReference>()
                                }
                            )
                    else -> EmptyQuery.getEmptyQuery()
                }

            else ->
                return emptyList()
        }.mapping(PsiUsage.Companion::textUsage).let { listOf(it) }
    }
}
