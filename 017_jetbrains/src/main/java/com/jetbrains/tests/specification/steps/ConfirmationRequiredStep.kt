/*
 * A step that reports whether it requires confirmation.
 */
package com.jetbrains.tests.specification.steps

interface ConfirmationRequiredStep {
    val isConfirmationRequired: Boolean
}
