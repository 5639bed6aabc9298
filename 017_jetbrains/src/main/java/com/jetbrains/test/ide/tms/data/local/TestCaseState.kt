/*
 * Builder state while a test case is open: steps and description text go into that case. A
 * following test case is passed back to the enclosing suite state.
 */
package com.jetbrains.test.ide.tms.data.local

import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.steps.TestCaseStep

class TestCaseState(prevState: TestSuiteState, val testCase: TestCase) : IdentifiableTestSpecificationElementState<TestCase>(prevState, testCase) {

  override fun add(testCaseStep: TestCaseStep): TsfModelBuilderState {
    testCase.step(testCaseStep)
    return this
  }

  override fun add(testCase: PsiSourcedTestCase): TsfModelBuilderState {
    return prevState.add(testCase)
  }

  override fun addDescription(description: String): TsfModelBuilderState {
    item.appendDescription(description)
    return this
  }

}
