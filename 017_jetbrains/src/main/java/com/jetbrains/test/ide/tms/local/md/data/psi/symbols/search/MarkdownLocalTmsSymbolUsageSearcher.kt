/*
 * Supplies find-usages results for TMS symbol search targets by running the same Markdown
 * reference query as the rename searcher and mapping each hit to a plain text usage.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.search

import com.intellij.find.usages.api.PsiUsage
import com.intellij.find.usages.api.Usage
import com.intellij.find.usages.api.UsageSearchParameters
import com.intellij.find.usages.api.UsageSearcher
import com.intellij.util.Query
import com.jetbrains.test.ide.tms.psi.symbols.TmsSymbolSearchTarget

internal class MarkdownLocalTmsSymbolUsageSearcher : UsageSearcher {
  override fun collectSearchRequests(parameters: UsageSearchParameters): Collection<Query<out Usage>> {
    val target = parameters.target
    // Any other target type contributes no search requests.
    if (target !is TmsSymbolSearchTarget) return emptyList()
    val project = parameters.project

    val query = knownTmsSymbolReferencesInMarkdownQuery(project, target.sourceSymbol, parameters.searchScope)
      .mapping { PsiUsage.textUsage(it) }

    return listOf(query)
  }
}
