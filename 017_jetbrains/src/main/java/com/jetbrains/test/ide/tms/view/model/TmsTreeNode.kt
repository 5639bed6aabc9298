/*
 * Base for every test management tree node. By default a node cannot navigate, has no children and
 * shows its item's toString; subclasses override these as needed.
 */
package com.jetbrains.test.ide.tms.view.model

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.jetbrains.tests.specification.TestSpecificationElement

sealed class TmsTreeNode<T : TestSpecificationElement>(
  project: Project?,
  val item: T,
) : AbstractTreeNode<T>(project, item) {
  override fun canNavigate(): Boolean = false
  /**
   * Source navigation follows canNavigate, so an override of that also enables this.
   */
  override fun canNavigateToSource(): Boolean = canNavigate()
  override fun getChildren(): MutableCollection<out TmsTreeNode<*>> = mutableListOf()
  protected override fun update(presentation: PresentationData) {
    presentation.setPresentableText(item.toString())
  }
}
