/*
 * Links the bracketed text of a Markdown short reference link to a test status and offers statuses
 * for completion. Resolving turns the referenced text straight into a status symbol. Completion
 * collects the status references that the platform reference service reports for every short
 * reference link in the same file. It keeps their distinct non-blank texts and adds ok, fail and
 * unknown, each shown with the status icon.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeWithMe.ClientId
import com.intellij.model.Symbol
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.tms.psi.symbols.TestStatusSymbol
import com.jetbrains.test.ide.tms.psi.symbols.references.TmsSymbolReference
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownShortReferenceLink

class TmsTestStatusPsiSymbolReference(
    hostElement: MarkdownShortReferenceLink,
    elementText: String,
    rangeInElement: TextRange,
) :
    TmsSymbolReference<MarkdownShortReferenceLink, TestStatusSymbol>(hostElement, elementText, rangeInElement) {

    /**
     * Always yields exactly one symbol made from the referenced text, so unfamiliar statuses
     * resolve as well.
     */
    override fun resolveReference(): Collection<Symbol> {
        return listOf(TestStatusSymbol(referenceTextInElement))
    }

    override fun getCompletionVariants(): Collection<LookupElement> {
        val element = hostElement
        val icon = TestManagementIcons.TestExecutionStatus

        // The original file is scanned, not the completion copy, so the statuses offered are ones
        // already written by the user.
        val file: PsiFile = CompletionUtil.getOriginalOrSelf(element.containingFile)
        val serviceClass = PsiSymbolReferenceService::class.java
        val referenceProvider = ApplicationManager.getApplication().getService(serviceClass)
            ?: throw RuntimeException(
                "Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})"
            )
        // For example, a file whose statuses are "ok", "blocked" and "ok" gives ok, blocked, fail,
        // unknown. Found values keep first-seen order, and a standard status that is already
        // present is not added twice.
        val otherValues = SyntaxTraverser.psiTraverser(file)
            .filterIsInstance<MarkdownShortReferenceLink>()
            .flatMap {
                // The hint only narrows the request; the type filter below still picks out status
                // references.
                referenceProvider.getReferences(
                    it,
                    PsiSymbolReferenceHints.referenceClassHint(TmsTestStatusPsiSymbolReference::class.java)
                )
            }
            .filterIsInstance<TmsTestStatusPsiSymbolReference>()
            .map(TmsTestStatusPsiSymbolReference::referenceTextInElement)
            .filter(String::isNotBlank)
            .toMutableSet().also {
                // The standard statuses are always offered
                it.add("ok")
                it.add("fail")
                it.add("unknown")
            }

        // Each distinct status becomes one lookup item, so a value that appears several times in
        // the file is offered once.
        return otherValues.map { LookupElementBuilder.create(it).withIcon(icon) }
    }
}
