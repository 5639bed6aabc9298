/*
 * Wraps the act extension as a function object: invoking it with a steps receiver, a description
 * and a block forwards all three to steps.act and returns its TestCaseAction.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver
import com.jetbrains.tests.specification.steps.manual.TestCaseAction
import com.jetbrains.tests.specification.steps.manual.act

private object ActFunction :
  (InstructionStepsReceiver, String, (TestCaseAction) -> Unit) -> TestCaseAction {

  override fun invoke(
    steps: InstructionStepsReceiver,
    description: String,
    block: (TestCaseAction) -> Unit,
  ): TestCaseAction = steps.act(description, block)
}
