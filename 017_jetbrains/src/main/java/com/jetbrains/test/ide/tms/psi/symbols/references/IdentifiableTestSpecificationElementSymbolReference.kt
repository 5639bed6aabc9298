/*
 * Links a text range in a PsiExternalReferenceHost to a TMS element. Resolution wraps
 * tmsElementLink in a new IdentifiableTestSpecificationElementSymbol, and highlighting uses the
 * inactive-hyperlink style instead of the base class's metadata colour.
 */
package com.jetbrains.test.ide.tms.psi.symbols.references

import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.util.TextRange
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.test.ide.tms.psi.symbols.IdentifiableTestSpecificationElementSymbol

internal class IdentifiableTestSpecificationElementSymbolReference(
    hostElement: PsiExternalReferenceHost,
    elementText: String,
    rangeInElement: TextRange,
    val tmsElementLink: TmsElementLink
) : TmsSymbolReference<PsiExternalReferenceHost, IdentifiableTestSpecificationElementSymbol>(hostElement, elementText, rangeInElement) {
    /**
     * Builds a fresh symbol on each call and returns exactly one result, so this reference never
     * resolves to an empty collection.
     */
    override fun resolveReference(): Collection<Symbol> = listOf(IdentifiableTestSpecificationElementSymbol(tmsElementLink))

    override fun highlightReference(annotationBuilder: AnnotationBuilder): AnnotationBuilder {
        return annotationBuilder.textAttributes(CodeInsightColors.INACTIVE_HYPERLINK_ATTRIBUTES)
    }
}
