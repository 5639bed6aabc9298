/*
 * Finds Python decorator usages that carry a TMS link and pairs each parsed numeric id with an
 * anchor to that usage. Qualified decorator names enabled for Python in
 * TmsReferenceAttributesStore are resolved to functions through the function name index. Every
 * reference to those functions is searched, and the first argument of the enclosing decorator is
 * parsed as a TmsElementLink. The finished list is cached per project.
 */
package com.jetbrains.test.ide.python

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.PsiAnchor
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.QualifiedName
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyKeywordArgument
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.stubs.PyFunctionNameIndex
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.test.ide.tms.psi.references.TmsReferencesFromCodeProvider
import com.jetbrains.test.ide.tms.settings.code.references.TmsReferenceAttributesStore

class PythonTmsReferencesFromCodeProvider : TmsReferencesFromCodeProvider {
    /**
     * The cached list is dropped whenever Python PSI or the project roots change, so edited
     * decorators or new source roots cause a fresh scan.
     */
    override fun getReferencesFromCode(project: Project): List<Pair<Int, PsiAnchor>> = CachedValuesManager
        .getManager(project)
        .getCachedValue(project) {
            val value = getReferencesFromCodeInternal(project)
            CachedValueProvider.Result.create(
                value,
                PsiModificationTracker.getInstance(project).forLanguage(PythonLanguage.getInstance()),
                ProjectRootManager.getInstance(project),
            )
        }

    private fun getReferencesFromCodeInternal(project: Project): List<Pair<Int, PsiAnchor>> {
        return TmsReferenceAttributesStore.getInstance(project).getEnabledForLanguage("Python")
            .mapNotNull { findDecoratorFunction(it, project) }
            .flatMap { function ->
                ReferencesSearch.search(function)
                    .mapNotNull { reference ->
                        val decorator = PsiTreeUtil.getParentOfType(reference.element, PyDecorator::class.java, false)
                        // References outside any decorator, or decorators whose first argument
                        // yields no id, are skipped; distinct() then removes repeated id/anchor
                        // pairs.
                        decorator
                            ?.let(::getTmsId)
                            ?.let { it to PsiAnchor.create(reference.element) }
                    }
            }
            .distinct()
    }

    private fun findDecoratorFunction(qualifiedNameString: String, project: Project): PyFunction? {
        val qualifiedName = QualifiedName.fromDottedString(qualifiedNameString)
        val decoratorsWithSimpleName = PyFunctionNameIndex.find(qualifiedName.lastComponent, project)
        // A candidate found by simple name counts only if its full dotted name equals the
        // configured string; the first such match is used, and no match skips that name.
        return ContainerUtil.find(decoratorsWithSimpleName) { it.qualifiedName == qualifiedNameString }
    }

    private fun getTmsId(decorator: PyDecorator): Int? {
        val argument = decorator.argumentList
            ?.arguments
            ?.let { if (it.isNotEmpty()) it[0] else null }
        // The first argument must be a string literal, either positional or as the value of a
        // keyword argument of any name; any other form, or a link that fails to parse, gives null.
        return when (argument) {
            is PyStringLiteralExpression -> argument.stringValue
            is PyKeywordArgument -> (argument.valueExpression as? PyStringLiteralExpression)?.stringValue
            else -> null
        }?.let(TmsElementLink::parseOrNull)?.numericId
    }
}
