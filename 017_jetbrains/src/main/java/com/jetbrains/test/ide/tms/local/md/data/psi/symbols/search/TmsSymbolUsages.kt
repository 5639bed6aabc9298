/*
 * Builds a query for Markdown references to a TMS symbol. Each of the four handled symbol kinds
 * runs a word search on its symbol text, limited to the given scope, comment contexts and Markdown
 * files. Each hit goes to the matching occurrence mapper, which keeps only references that resolve
 * to the symbol. Any other symbol kind gets an empty query.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.search

import com.intellij.model.Pointer
import com.intellij.model.search.LeafOccurrenceMapper
import com.intellij.model.search.SearchContext
import com.intellij.model.search.SearchService
import com.intellij.openapi.project.Project
import com.intellij.psi.search.SearchScope
import com.intellij.util.EmptyQuery
import com.intellij.util.Query
import com.jetbrains.test.ide.tms.psi.symbols.TestAssigneeSymbol
import com.jetbrains.test.ide.tms.psi.symbols.TestStatusSymbol
import com.jetbrains.test.ide.tms.psi.symbols.TmsElementMetaKeySymbol
import com.jetbrains.test.ide.tms.psi.symbols.TmsElementTagSymbol
import com.jetbrains.test.ide.tms.psi.symbols.TmsSymbol
import com.jetbrains.test.ide.tms.psi.symbols.references.TmsSymbolReference
import org.intellij.plugins.markdown.lang.MarkdownLanguage

fun knownTmsSymbolReferencesInMarkdownQuery(
  project: Project,
  sourceSymbol: TmsSymbol,
  searchScope: SearchScope
): Query<out TmsSymbolReference<*, out TmsSymbol>> {

  // The branches differ only in which mapper is paired with the symbol; a new symbol kind needs
  // its own branch and mapper, or it falls through to the empty query.
  return when (sourceSymbol) {
    is TestStatusSymbol -> {
      // The text search only finds candidates; IN_COMMENTS limits which parts of the Markdown
      // files are scanned, and the mapper drops hits that are not real references.
      SearchService.getInstance()
        .searchWord(project, sourceSymbol.symbolText)
        .inScope(searchScope)
        .inContexts(SearchContext.IN_COMMENTS)
        .inFilesWithLanguage(MarkdownLanguage.INSTANCE)
        .buildQuery(LeafOccurrenceMapper.withPointer(Pointer.hardPointer(sourceSymbol), TestStatusOccurrenceMapper))
    }

    is TestAssigneeSymbol -> {
      // Pointer.hardPointer wraps the symbol itself, so the mapper receives this same instance
      // rather than a restored copy.
      SearchService.getInstance()
        .searchWord(project, sourceSymbol.symbolText)
        .inScope(searchScope)
        .inContexts(SearchContext.IN_COMMENTS)
        .inFilesWithLanguage(MarkdownLanguage.INSTANCE)
        .buildQuery(LeafOccurrenceMapper.withPointer(Pointer.hardPointer(sourceSymbol), TestAssigneeOccurrenceMapper))
    }

    is TmsElementTagSymbol -> {
      SearchService.getInstance()
        .searchWord(project, sourceSymbol.symbolText)
        .inScope(searchScope)
        .inContexts(SearchContext.IN_COMMENTS)
        .inFilesWithLanguage(MarkdownLanguage.INSTANCE)
        .buildQuery(LeafOccurrenceMapper.withPointer(Pointer.hardPointer(sourceSymbol), TmsElementTagOccurrenceMapper))
    }

    is TmsElementMetaKeySymbol -> {
      SearchService.getInstance()
        .searchWord(project, sourceSymbol.symbolText)
        .inScope(searchScope)
        .inContexts(SearchContext.IN_COMMENTS)
        .inFilesWithLanguage(MarkdownLanguage.INSTANCE)
        .buildQuery(LeafOccurrenceMapper.withPointer(Pointer.hardPointer(sourceSymbol), TmsElementMetaKeyOccurrenceMapper))
    }

    else -> EmptyQuery.getEmptyQuery()
  }
}
