/*
 * Shows one test case step with a not-run icon and its title. A decomposable step expands into one
 * child node per sub-step, recursively; any other step is a leaf.
 */
package com.jetbrains.test.ide.tms.view.model

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.jetbrains.tests.specification.steps.DecomposableTestCaseStep
import com.jetbrains.tests.specification.steps.TestCaseStep

internal class TestStepTreeNode(
  project: Project?,
  item: TestCaseStep,
) : TmsTreeNode<TestCaseStep>(project, item) {
  override fun update(presentation: PresentationData) {
    presentation.setIcon(AllIcons.RunConfigurations.TestNotRan)
    presentation.setPresentableText(value.title)
  }

  override fun getChildren(): MutableCollection<out TmsTreeNode<*>> {
    // Copying the property into a local val lets the when branch smart-cast it to
    // DecomposableTestCaseStep.
    val testCaseStep = value
    return when (testCaseStep) {
      is DecomposableTestCaseStep -> testCaseStep.steps.map { TestStepTreeNode(myProject, it) }
        .toMutableList()

      else -> mutableListOf()
    }
  }
}
