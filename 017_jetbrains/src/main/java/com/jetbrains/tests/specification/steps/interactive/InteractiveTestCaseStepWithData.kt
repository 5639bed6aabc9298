/*
 * Interactive step whose data comes from a suspending prepare function.
 */
package com.jetbrains.tests.specification.steps.interactive

abstract class InteractiveTestCaseStepWithData<TData, TResult>(title: String) : InteractiveTestCaseStep<TResult>(title) {
    abstract suspend fun prepareDataAsync(): TData
}
