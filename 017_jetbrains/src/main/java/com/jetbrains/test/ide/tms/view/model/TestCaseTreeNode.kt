package com.jetbrains.test.ide.tms.view.model

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.TestCase
import javax.swing.Icon

/**
 * A test case: a leaf in the TMS tree; with [showSteps] (the case's preview) its steps are its children.
 */
internal class TestCaseTreeNode(
  project: Project?,
  connectionDescriptor: TmsConnectionDescriptor,
  item: TestCase,
  private val showSteps: Boolean = false,
) : ImportedIdentifiableTmsTreeNode<TestCase>(project, connectionDescriptor, item) {
  override val defaultIcon: Icon = TestManagementIcons.TmsTestCase

  override fun getChildren(): MutableCollection<out TmsTreeNode<*>> =
    if (showSteps) item.steps.map { TestStepTreeNode(myProject, it) }.toMutableList() else mutableListOf()
}
