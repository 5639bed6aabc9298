/*
 * Extends reference searches for elements in notebook-backed files so that usages inside the
 * element's own file are found. It adds a query only when three conditions hold: the element's
 * file is a BackedVirtualFile, the user's scope contains its origin file, and the effective scope
 * is not local. Otherwise it adds nothing.
 */
package org.jetbrains.plugins.notebooks.jupyter.references

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.psi.PsiReference
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.searches.ReferenceSearcher
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Query

class JupyterReferencesSearcher : ReferenceSearcher {
    override fun collectSearchRequests(parameters: ReferencesSearch.SearchParameters): Collection<Query<out PsiReference>> {
        val file = parameters.elementToSearch.containingFile?.virtualFile ?: return emptyList()
        if (file !is BackedVirtualFile) return emptyList()
        if (!parameters.scopeDeterminedByUser.contains(file.originFile)) return emptyList() // search in origin file + all cells

        if ((parameters.effectiveSearchScope as? LocalSearchScope) != null) return emptyList()

        // The nested query is confined to the element's containing file and passes false for
        // ignoreAccessScope.
        return listOf(ReferencesSearch.search(
            ReferencesSearch.SearchParameters(
                parameters.elementToSearch,
                LocalSearchScope(parameters.elementToSearch.containingFile),
                false)
        ))
    }
}
