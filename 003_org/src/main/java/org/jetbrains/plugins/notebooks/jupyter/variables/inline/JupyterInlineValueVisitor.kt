/*
 * Walks a Python PSI tree and adds after-line-end inlays to the editor that render debugger values
 * for names assigned or referenced in the scope owned by the current frame. Both visit methods
 * look the name up in frameValues and require a matching scope owner, at least one value node and
 * a qualified type listed in allowed_types. They then render the first value node with
 * InlineDebugRenderer against the given session. Assignments also record their line in lines, so a
 * second assignment on a recorded line adds nothing.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.openapi.editor.InlayProperties
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.inline.InlineDebugRenderer
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyRecursiveElementVisitor
import com.jetbrains.python.psi.PyReferenceExpression

class JupyterInlineValueVisitor(
  val editor: EditorImpl,
  private val frameValues: JupyterFrameValues,
  private val session: XDebugSession
) : PyRecursiveElementVisitor() {

  // Lines that already got an inlay for an assignment
  val lines: MutableList<Int> = mutableListOf()

  override fun visitPyAssignmentStatement(
    node: PyAssignmentStatement
  ) {
    val targets = node.targets
    for (target in targets) {
      val nodeName = target.name ?: continue
      // Any failed check returns from the whole method, so later targets and the children reached
      // by the super call are skipped as well.
      val value = frameValues.getValue(nodeName) ?: return
      if (ScopeUtil.getScopeOwner(node) != frameValues.scopeOwner) return
      val tempNode = node.textOffset
      // The line is recorded before the type checks, so it counts as used even when no inlay ends
      // up drawn for it.
      val line = editor.document.getLineNumber(tempNode).also {
        if (lines.contains(it)) return
        lines += it
      }

      if (value.valueNodes.size == 0) return
      if (value.qualifiedType !in allowed_types) return
      val valueNode = value.valueNodes.first()
      if (valueNode is XValueNodeImpl) {
        JupyterInlineValueCustomizer.customize(value)
        val file: VirtualFile = node.containingFile.virtualFile
        val position = JupyterInlineValuePosition(file)
        val renderer = InlineDebugRenderer(valueNode, position, session)
        editor.inlayModel.addAfterLineEndElement(tempNode + 1, InlayProperties().disableSoftWrapping(true), renderer)
      }
    }

    // Visiting the children lets reference expressions inside the statement get their own inlays.
    super.visitPyAssignmentStatement(node)
  }

  override fun visitPyReferenceExpression(
    node: PyReferenceExpression
  ) {
    super.visitPyReferenceExpression(node)
    if (ScopeUtil.getScopeOwner(node) != frameValues.scopeOwner) return
    val nodeName = node.name ?: return
    val value = frameValues.getValue(nodeName) ?: return
    if (value.valueNodes.size == 0) return
    if (value.qualifiedType !in allowed_types) return
    val valueNode = value.valueNodes.first()
    val tempNode = node.textOffset
    val file: VirtualFile = node.containingFile.virtualFile
    val position = JupyterInlineValuePosition(file)
    val renderer = InlineDebugRenderer(valueNode as XValueNodeImpl, position, session)
    editor.inlayModel.addAfterLineEndElement(tempNode + 1, InlayProperties().disableSoftWrapping(true), renderer)
  }
}
