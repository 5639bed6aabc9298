/*
 * Value record for a step holding only its title, named TestCaseStep.
 */
package com.jetbrains.test.processing.descriptors

public data class TestCaseStepDescriptor(val title: String) : TestSpecificationElementDescriptor {
  override val elementName: String = "TestCaseStep"
}
