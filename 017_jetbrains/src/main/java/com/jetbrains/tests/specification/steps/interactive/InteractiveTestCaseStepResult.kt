/*
 * Result of an interactive step; the value may be null.
 */
package com.jetbrains.tests.specification.steps.interactive

interface InteractiveTestCaseStepResult<TResult> {
    val result: TResult?
}
