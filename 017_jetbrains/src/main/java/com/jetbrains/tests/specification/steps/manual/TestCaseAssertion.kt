/*
 * Manual instruction step titled Assert; its description holds the instruction.
 */
package com.jetbrains.tests.specification.steps.manual

class TestCaseAssertion(description: String) : InstructionTestCaseStep("Assert", description)
