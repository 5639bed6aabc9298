/*
 * Builder state for a test run at a nesting depth, which collects execution results and
 * description text.
 */
package com.jetbrains.test.ide.tms.data.local

import com.jetbrains.integrations.core.ImportedTestExecutionResult
import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.tests.specification.TestRun

class TestRunState(prevState: TsfModelBuilderState, testRun: TestRun, private val depth: Int) : IdentifiableTestSpecificationElementState<TestRun>(prevState, testRun) {

  /**
   * A deeper run is nested here and becomes the current state. A run at the same or a shallower
   * depth, e.g. depth 1 after a run at depth 2, goes to the inherited add.
   */
  override fun add(testRun: ImportedTestRun, depth: Int): TsfModelBuilderState {
    return if (depth > this.depth) {
      val state = TestRunState(this, testRun, depth)
      item.include(testRun)
      state
    }
    else super.add(testRun, depth)
  }

  override fun add(testExecutionResult: ImportedTestExecutionResult): TsfModelBuilderState {
    item.include(testExecutionResult)
    return this
  }

  override fun addDescription(description: String): TsfModelBuilderState {
    item.appendDescription(description)
    return this
  }
}
