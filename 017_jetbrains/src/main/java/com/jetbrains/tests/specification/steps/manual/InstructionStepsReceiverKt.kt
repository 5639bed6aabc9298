/*
 * Builds each instruction step kind from a Markdown description and passes it to the receiver's
 * step, which registers it and runs the optional init block on it.
 */
package com.jetbrains.tests.specification.steps.manual

import org.intellij.lang.annotations.Language

fun InstructionStepsReceiver.arrange(
    @Language("Markdown") description: String,
    init: TestCaseArrangement.() -> Unit = {}
): TestCaseArrangement {
    // The default empty init leaves the step with only its description.
    return step(TestCaseArrangement(description), init)
}

fun InstructionStepsReceiver.act(
    @Language("Markdown") description: String,
    init: TestCaseAction.() -> Unit = {}
): TestCaseAction {
    return step(TestCaseAction(description), init)
}

fun InstructionStepsReceiver.assert(
    @Language("Markdown") description: String,
    init: TestCaseAssertion.() -> Unit = {}
): TestCaseAssertion {
    return step(TestCaseAssertion(description), init)
}
