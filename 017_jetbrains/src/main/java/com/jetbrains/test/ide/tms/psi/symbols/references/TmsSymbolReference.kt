/*
 * Base for references that sit inside a PsiExternalReferenceHost and point at a TmsSymbol. It
 * fixes the host element and range, while subclasses decide resolution. It also serves as a
 * completable and highlighted reference, offering no completion variants and metadata colouring
 * unless overridden.
 */
package com.jetbrains.test.ide.tms.psi.symbols.references

import com.intellij.codeInsight.highlighting.PsiHighlightedReference
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.model.psi.PsiCompletableReference
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.test.ide.tms.psi.symbols.TmsSymbol

abstract class TmsSymbolReference<TNode : PsiExternalReferenceHost, TSymbol : TmsSymbol>(
    protected val hostElement: TNode, elementText: String,
    private val rangeInElement: TextRange
) : PsiSymbolReference, PsiCompletableReference, PsiHighlightedReference {
    /**
     * Cuts the referenced text out of the host's text once, at construction, so rangeInElement
     * must fit within elementText or substring throws.
     */
    val referenceTextInElement: String = rangeInElement.substring(elementText)

    final override fun getElement(): PsiElement = hostElement as PsiElement

    final override fun getRangeInElement(): TextRange = rangeInElement

    override fun getCompletionVariants(): Collection<LookupElement> = emptyList() // No completion variants are offered for this symbol

    override fun highlightReference(annotationBuilder: AnnotationBuilder): AnnotationBuilder =
        annotationBuilder.textAttributes(DefaultLanguageHighlighterColors.METADATA)
}
