/*
 * Builder state for a test suite at a nesting depth. Deeper suites nest into it, test cases are
 * added and linked back to it, and description text is appended.
 */
package com.jetbrains.test.ide.tms.data.local

import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.steps.TestCaseStep

class TestSuiteState(prevState: TsfModelBuilderState, testSuite: TestSuite, private val depth: Int) : IdentifiableTestSpecificationElementState<TestSuite>(prevState, testSuite) {

  override fun add(testSuite: ImportedTestSuite, depth: Int): TsfModelBuilderState {
    return if (depth > this.depth) {
      val state = TestSuiteState(this, testSuite, depth)
      item.include(testSuite)
      state
    }
    else super.add(testSuite, depth)
  }

  /**
   * The case is included here and takes this suite as its own. The returned TestCaseState receives
   * the case's later steps.
   */
  override fun add(testCase: PsiSourcedTestCase): TsfModelBuilderState {
    val state = TestCaseState(this, testCase)
    item.include(testCase)
    testCase.suite = item
    return state
  }

  /**
   * A step that arrives with no open test case is dropped.
   */
  override fun add(testCaseStep: TestCaseStep): TsfModelBuilderState {
    return this
  }

  override fun addDescription(description: String): TsfModelBuilderState {
    item.appendDescription(description)
    return this
  }
}
