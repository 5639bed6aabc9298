/*
 * Draws small inline markers in front of TMS references inside Markdown text. The IDE calls
 * collect for each PSI element it visits. When an element can host external references, collect
 * asks PsiSymbolReferenceService for them and maps each one through getInlayPresentation. It then
 * places any result at the start of that reference. Element links get their type name or a link
 * icon, tags get a "#", and every other reference gets nothing, including assignee and status
 * references.
 */
package com.jetbrains.test.ide.tms.local.md.data.codeInsight

import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.ScaleAwarePresentationFactory
import com.intellij.icons.AllIcons
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.TmsTestAssigneePsiSymbolReference
import com.jetbrains.test.ide.tms.local.md.data.psi.symbols.references.TmsTestStatusPsiSymbolReference
import com.jetbrains.test.ide.tms.local.md.psi.symbols.references.TmsElementTagSymbolReference
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.test.ide.tms.psi.symbols.references.IdentifiableTestSpecificationElementSymbolReference

class LocalTmsMarkdownInlayHintsCollector(editor: Editor) : FactoryInlayHintsCollector(editor) {
  private val referenceService: PsiSymbolReferenceService = service<PsiSymbolReferenceService>()
  /**
   * Wraps the inherited factory so that hint text and icons follow the editor's current scale.
   */
  private val scaleAwarePresentationFactory = ScaleAwarePresentationFactory(editor, factory)

  private fun getInlayPresentation(reference: PsiSymbolReference): InlayPresentation? {
    return when (reference) {
      is IdentifiableTestSpecificationElementSymbolReference -> {
        // An incomplete link shows its element type, a complete one a link icon
        if (TmsElementLink.parseOrNull(reference.referenceTextInElement) == null) {
          // The reference text did not parse as a full link, so the label is taken from the type
          // of the reference's own tmsElementLink.
          scaleAwarePresentationFactory.text(reference.tmsElementLink.type.toString())
        } else {
          scaleAwarePresentationFactory.icon(AllIcons.Ide.Link)
        }
      }
      is TmsElementTagSymbolReference -> scaleAwarePresentationFactory.text("#")
      is TmsTestAssigneePsiSymbolReference -> null
      is TmsTestStatusPsiSymbolReference -> null
      else -> null
    }
  }

  override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
    // Returning true keeps the traversal going, so non-host elements are skipped without stopping
    // the pass.
    if (element !is PsiExternalReferenceHost) return true
    val references = referenceService.getReferences(element)
    if (references.isEmpty()) return true

    for (reference in references) {
      val inlayPresentation = getInlayPresentation(reference)
      if (inlayPresentation != null) {
        // The offset is absolute: an element at document offset 100 with a reference starting 4
        // characters in gets its hint at 104. The first false ties the hint to the text that
        // follows it, not the text before it.
        sink.addInlineElement(
          element.startOffset + reference.rangeInElement.startOffset, false,
          scaleAwarePresentationFactory.inset(inlayPresentation, 1, 0, 5, 0),
          false,
        )
      }
    }

    // True is returned even after adding hints, so later elements are still visited.
    return true
  }
}
