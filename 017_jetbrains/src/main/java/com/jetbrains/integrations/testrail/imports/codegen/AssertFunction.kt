/*
 * Wraps the assert extension as a function object: invoking it with a steps receiver, a
 * description and a block forwards all three to steps.assert and returns the resulting
 * TestCaseAssertion.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver
import com.jetbrains.tests.specification.steps.manual.TestCaseAssertion
import com.jetbrains.tests.specification.steps.manual.assert

private object AssertFunction :
  (InstructionStepsReceiver, String, (TestCaseAssertion) -> Unit) -> TestCaseAssertion {

  override fun invoke(
    steps: InstructionStepsReceiver,
    description: String,
    block: (TestCaseAssertion) -> Unit,
  ): TestCaseAssertion = steps.assert(description, block)
}
