/*
 * Gives strings prefix operators inside a receiver: + adds an arrangement, - an action and ! an
 * assertion, each described by the string.
 */
package com.jetbrains.tests.specification.steps.manual

import com.jetbrains.tests.specification.steps.TestStepsReceiver

interface InstructionStepsReceiver : TestStepsReceiver {
    operator fun String.unaryPlus(): TestCaseArrangement = arrange(this)
    operator fun String.unaryMinus(): TestCaseAction = act(this)
    operator fun String.not(): TestCaseAssertion = assert(this)
}
