/*
 * Renders a test case as a header with tags and metadata followed by a steps section, the same way
 * in the editor and the tool window preview. The steps appear as a tree under a single test case
 * root node, or as a dimmed message when the case has none.
 */
package com.jetbrains.test.ide.tms.view.elements

import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.util.treeView.AbstractTreeStructureBase
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.Label
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.concurrency.Invoker
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.view.model.TestCaseTreeNode
import com.jetbrains.tests.specification.TestCase

open class TestCaseElementViewProvider(
  testCase: TestCase,
  project: Project?,
  parentDisposable: Disposable,
) : BaseTestSpecificationElementViewProvider<TestCase>(testCase, project, parentDisposable) {

  override fun TestElementLayoutBuilder.buildEditorView() {
    val builder = this
    buildView(builder)
  }

  override fun TestElementLayoutBuilder.buildPreviewView() {
    val builder = this
    buildView(builder)
  }

  private fun buildView(builder: TestElementLayoutBuilder) {
    builder.headerWithTagsAndMetadata()
    builder.steps()
  }

  /**
   * Open so subclasses can replace the steps section; buildView calls it right after the header.
   */
  protected open fun TestElementLayoutBuilder.steps() {
    val builder = this
    // Without a memory index for the related connection, the whole section, heading included, is
    // left out.
    val connectionDescriptor = TmsDataStorage.instance.getMemoryIndex(relatedTmsConnectionId)?.connectionDescriptor ?: return

    builder.row {
      val stepsLabel = JBLabel(TmsBundle.message("form.testCase.steps")).apply {
        this.font = builder.viewSettings.h2Font
      }

      stepsLabel
    }

    builder.row {
      // Rewrites the element's own step list before the emptiness check, so a case made only of
      // shared-step links is judged after expansion; this is skipped without a project.
      project?.let { element.unfoldSharedStepsReferences(it) }

      if (element.steps.isNotEmpty()) {
        val stepsDataStructure = TestCaseStepsDataStructure(project, connectionDescriptor, element)
        // Model updates run on the event dispatch thread, and both the invoker and the model are
        // bound to the parent disposable, so they are released along with the view.
        val invoker = Invoker.forEventDispatchThread(parentDisposable)
        val stepsTreeModel = StructureTreeModel(stepsDataStructure, null, invoker, parentDisposable)
        val tree = Tree(stepsTreeModel).apply {
          // Hiding the root shows only the nodes beneath it.
          isRootVisible = false
          setOpaque(true)
        }
        tree
      }
      else {
        val emptyStepsLabel = Label(
          TmsBundle.message("test.case.steps.empty.status"),
          UIUtil.ComponentStyle.REGULAR,
          UIUtil.FontColor.BRIGHTER
        ).apply {
          this.border = JBUI.Borders.emptyLeft(20)
        }

        emptyStepsLabel
      }
    }
  }

  /**
   * Read-only structure: it has no tree providers, never reports anything to commit, and its
   * commit does nothing.
   */
  private class TestCaseStepsDataStructure(
    project: Project?,
    connectionDescriptor: TmsConnectionDescriptor,
    testCase: TestCase,
  ) : AbstractTreeStructureBase(project) {
    private val rootNode = TestCaseTreeNode(project, connectionDescriptor, testCase, true)

    override fun getRootElement(): Any {
      return rootNode
    }

    override fun getProviders(): MutableList<TreeStructureProvider> = mutableListOf()

    override fun hasSomethingToCommit(): Boolean = false

    override fun commit() {}
  }
}
