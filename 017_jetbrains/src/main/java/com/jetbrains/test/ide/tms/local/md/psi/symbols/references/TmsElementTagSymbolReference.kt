/*
 * Resolves and completes tag references that sit inside Markdown paragraphs. Resolving does no
 * lookup: it wraps the referenced text in a new TmsElementTagSymbol. Completion walks the whole
 * file's PSI and asks the symbol reference service for this reference class in every paragraph. It
 * then turns the non-blank texts it collects into lookup items with the tag icon.
 */
package com.jetbrains.test.ide.tms.local.md.psi.symbols.references

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.model.Symbol
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.openapi.components.service
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SyntaxTraverser
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.tms.psi.symbols.TmsElementTagSymbol
import com.jetbrains.test.ide.tms.psi.symbols.references.TmsSymbolReference
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

class TmsElementTagSymbolReference(
  hostElement: MarkdownParagraph,
  elementText: String,
  rangeInElement: TextRange
) : TmsSymbolReference<MarkdownParagraph, TmsElementTagSymbol>(hostElement, elementText, rangeInElement) {

  /**
   * Any text resolves, even a tag that appears nowhere else, because the symbol is built from the
   * referenced text alone.
   */
  override fun resolveReference(): Collection<Symbol> {
    return listOf(TmsElementTagSymbol(referenceTextInElement))
  }

  override fun getCompletionVariants(): Collection<LookupElement> {
    val icon = TestManagementIcons.Tag
    // Completion works on a copy of the file, and getOriginalOrSelf switches back to the real one
    // so tags are gathered from the user's actual document.
    val sourceFile = CompletionUtil.getOriginalOrSelf(hostElement.containingFile)
    val referenceProvider = service<PsiSymbolReferenceService>()
    // Offer every non-blank tag already used in the file
    val availableTags = SyntaxTraverser.psiTraverser(sourceFile)
      .filterIsInstance<MarkdownParagraph>()
      .flatMap { referenceProvider.getReferences(it, PsiSymbolReferenceHints.referenceClassHint(TmsElementTagSymbolReference::class.java)) }
      .filterIsInstance<TmsElementTagSymbolReference>()
      .map { it.referenceTextInElement }
      .filterNot { it.isBlank() }
      .toMutableSet()
    // The set drops duplicates, so a tag written in three paragraphs is offered once.
    return availableTags.map { LookupElementBuilder.create(it).withIcon(icon) }
  }
}
