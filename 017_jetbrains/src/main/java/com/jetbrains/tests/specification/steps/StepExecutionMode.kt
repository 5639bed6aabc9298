/*
 * The modes a test case step can have: manual, automated or toggle.
 */
package com.jetbrains.tests.specification.steps

enum class StepExecutionMode {
    Manual,
    Automated,
    Toggle
}
