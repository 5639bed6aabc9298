/*
 * Wraps the arrange extension as a function object: invoking it with a steps receiver, a
 * description and a block forwards all three to steps.arrange and returns the resulting
 * TestCaseArrangement.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver
import com.jetbrains.tests.specification.steps.manual.TestCaseArrangement
import com.jetbrains.tests.specification.steps.manual.arrange

private object ArrangeFunction :
  (InstructionStepsReceiver, String, (TestCaseArrangement) -> Unit) -> TestCaseArrangement {

  override fun invoke(
    steps: InstructionStepsReceiver,
    description: String,
    block: (TestCaseArrangement) -> Unit,
  ): TestCaseArrangement = steps.arrange(description, block)
}
