/*
 * Manual instruction step titled Arrange; its description holds the instruction.
 */
package com.jetbrains.tests.specification.steps.manual

class TestCaseArrangement(description: String) : InstructionTestCaseStep("Arrange", description)
