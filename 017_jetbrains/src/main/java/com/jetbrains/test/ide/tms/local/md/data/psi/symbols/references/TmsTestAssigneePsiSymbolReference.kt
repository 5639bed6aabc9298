/*
 * Links a span of a Markdown paragraph to a test assignee and offers assignee names for
 * completion. Resolving needs no lookup: the referenced text itself becomes the symbol. For
 * completion, it asks the platform reference service for the assignee references of every
 * paragraph in the same file and offers each distinct non-blank text with the assignee icon.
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
import com.jetbrains.test.ide.tms.psi.symbols.TestAssigneeSymbol
import com.jetbrains.test.ide.tms.psi.symbols.references.TmsSymbolReference
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

class TmsTestAssigneePsiSymbolReference(
    hostElement: MarkdownParagraph,
    elementText: String,
    rangeInElement: TextRange,
) :
    TmsSymbolReference<MarkdownParagraph, TestAssigneeSymbol>(hostElement, elementText, rangeInElement) {

    /**
     * Always yields exactly one symbol built from the referenced text, so any text resolves, even
     * one used nowhere else.
     */
    override fun resolveReference(): Collection<Symbol> {
        return listOf(TestAssigneeSymbol(referenceTextInElement))
    }

    override fun getCompletionVariants(): Collection<LookupElement> {
        val element = hostElement
        val icon = TestManagementIcons.TestAssignee

        // Completion works on a copy of the file, so the original is used to collect values the
        // user has actually written rather than the copy's inserted text.
        val file: PsiFile = CompletionUtil.getOriginalOrSelf(element.containingFile)
        val serviceClass = PsiSymbolReferenceService::class.java
        // A missing service is fatal here; the message records the class loader and current client
        // id.
        val referenceProvider = ApplicationManager.getApplication().getService(serviceClass)
            ?: throw RuntimeException(
                "Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})"
            )
        // For example, paragraphs whose assignee texts are "alice", " ", "alice" and "bob" give
        // {"alice", "bob"}. Blank texts are dropped, the set removes duplicates and keeps
        // first-seen order.
        val otherValues = SyntaxTraverser.psiTraverser(file)
            .filterIsInstance<MarkdownParagraph>()
            .flatMap {
                // The class hint only narrows the request, so the results are still filtered by
                // type on the next step.
                referenceProvider.getReferences(
                    it,
                    PsiSymbolReferenceHints.referenceClassHint(TmsTestAssigneePsiSymbolReference::class.java)
                )
            }
            .filterIsInstance<TmsTestAssigneePsiSymbolReference>()
            .map(TmsTestAssigneePsiSymbolReference::referenceTextInElement)
            .filter(String::isNotBlank)
            .toMutableSet()

        return otherValues.map { LookupElementBuilder.create(it).withIcon(icon) }
    }
}
