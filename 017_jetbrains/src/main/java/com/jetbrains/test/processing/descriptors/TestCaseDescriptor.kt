/*
 * Value record describing a test case; metadata defaults to empty and elementName is TestCase.
 */
package com.jetbrains.test.processing.descriptors

public data class TestCaseDescriptor(val id: String, val title: String, val description: String, val metadata: Map<String, String> = emptyMap()) : TestSpecificationElementDescriptor {
  override val elementName: String = "TestCase"
}
