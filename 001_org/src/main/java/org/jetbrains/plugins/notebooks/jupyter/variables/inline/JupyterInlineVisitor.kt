package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyRecursiveElementVisitor
import com.jetbrains.python.psi.PyReferenceExpression

/**
 * Walks the notebook's Python and maps each line to the frame's values of the names referenced on it.
 */
class JupyterInlineVisitor(private val document: Document, private val frameValues: JupyterFrameValues) : PyRecursiveElementVisitor() {
  val result = JupyterLineToValueMapper()

  override fun visitElement(element: PsiElement) {
    super.visitElement(element)
    if (element !is PyReferenceExpression || element.qualifier != null) return
    val name = element.referencedName ?: return
    val value = frameValues.getValue(name) ?: return
    val offset = element.textOffset
    result.put(document.getLineNumber(offset), offset, value)
  }
}
