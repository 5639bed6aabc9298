/*
 * Shows a preview of whatever TMS element is selected in a tree, and empty text when nothing
 * suitable is selected. After installTmsElementSelectionListener is called on a tree, each
 * selection change updates the stored node and rebuilds the content. The panel disposes with the
 * given parent, and view providers are created against that same parent.
 */
package com.jetbrains.test.ide.tms.view

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.view.elements.getViewProvider
import com.jetbrains.test.ide.tms.view.model.TmsTreeNode
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import java.awt.BorderLayout
import javax.swing.JTree
import javax.swing.event.TreeSelectionEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

class TmsElementPreviewPanel(
  private val parentDisposable: Disposable
) :
  BorderLayoutPanel(),
  Disposable {

  private var selectedTmsNode: TmsTreeNode<*>? = null

  override fun dispose() {}

  /**
   * This is declared before the init block because Kotlin runs initializers in order, and init
   * adds this panel.
   */
  private val contentPanel = JBPanelWithEmptyText(BorderLayout())
    .withEmptyText(TmsBundle.message("preview.empty.message"))

  init {
    Disposer.register(parentDisposable, this)
    add(contentPanel)
    rebuildPanel()
  }

  fun installTmsElementSelectionListener(tree: JTree) {
    tree.selectionModel.addTreeSelectionListener { event: TreeSelectionEvent ->
      val path = event.path
      // A deselection (isAddedPath false) or a missing path clears the preview.
      if (path != null && event.isAddedPath) {
        updateCurrentTmsNode(path.tmsTreeNode)
      } else {
        updateCurrentTmsNode(null)
      }
    }
  }

  private fun updateCurrentTmsNode(element: TmsTreeNode<*>?) {
    selectedTmsNode = element
    rebuildPanel()
  }

  private fun rebuildPanel() {
    contentPanel.removeAll()
    // A node whose value is not an IdentifiableTestSpecificationElement leaves the content empty,
    // so the empty text shows.
    selectedTmsNode?.let { selectedTmsNode ->
      (selectedTmsNode.value as? IdentifiableTestSpecificationElement)?.let { tmsElement ->
        val viewProvider = tmsElement.getViewProvider(project = selectedTmsNode.project, parentDisposable = parentDisposable)
        contentPanel.add(viewProvider.toolWindowPreview())
      }
    }
    // Swing needs a new layout pass and a repaint after its children are removed or added.
    revalidate()
    repaint()
  }
}

/**
 * Assumes every tree node is a DefaultMutableTreeNode; any other node type throws
 * ClassCastException.
 */
private val TreePath.tmsTreeNode: TmsTreeNode<*>?
  get() = (lastPathComponent as DefaultMutableTreeNode).userObject as? TmsTreeNode<*>
