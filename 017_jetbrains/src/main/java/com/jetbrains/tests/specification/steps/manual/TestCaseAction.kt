/*
 * Manual instruction step titled Act; its description holds the instruction.
 */
package com.jetbrains.tests.specification.steps.manual

class TestCaseAction(description: String) : InstructionTestCaseStep("Act", description)
