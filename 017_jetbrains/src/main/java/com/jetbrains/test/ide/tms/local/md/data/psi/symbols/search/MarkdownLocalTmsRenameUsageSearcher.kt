/*
 * Supplies rename usages for TMS symbol rename targets. It runs the shared Markdown reference
 * query for the target's source symbol within the requested scope, and wraps each text occurrence
 * found as a modifiable rename usage that the rename refactoring can rewrite.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.search

import com.intellij.find.usages.api.PsiUsage
import com.intellij.refactoring.rename.api.PsiModifiableRenameUsage
import com.intellij.refactoring.rename.api.RenameUsage
import com.intellij.refactoring.rename.api.RenameUsageSearchParameters
import com.intellij.refactoring.rename.api.RenameUsageSearcher
import com.intellij.util.Query
import com.jetbrains.test.ide.tms.psi.symbols.TmsSymbolRenameTarget

internal class MarkdownLocalTmsRenameUsageSearcher : RenameUsageSearcher {
  override fun collectSearchRequests(parameters: RenameUsageSearchParameters): Collection<Query<out RenameUsage>> {
    val target = parameters.target
    // Other rename targets produce no requests, which leaves them to other searchers.
    if (target !is TmsSymbolRenameTarget) return emptyList()
    val project = parameters.project

    val query = knownTmsSymbolReferencesInMarkdownQuery(project, target.sourceSymbol, parameters.searchScope)
      .mapping { PsiModifiableRenameUsage.defaultPsiModifiableRenameUsage(PsiUsage.textUsage(it)) }

    return listOf(query)
  }
}
